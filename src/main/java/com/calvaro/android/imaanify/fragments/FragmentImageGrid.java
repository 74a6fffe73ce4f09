package com.calvaro.android.imaanify.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvaro.android.imaanify.ActivityImageViewer;
import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.adapters.AdapterImageGridView;
import com.calvaro.android.imaanify.custom.PanPhotoManager;
import com.calvaro.android.imaanify.utils.AppConstants;
import com.calvaro.android.imaanify.utils.UtilsManager;

import java.util.ArrayList;

/**
 * Grid of asset images followed by photo URLs. Tapping an image opens the full-screen viewer at
 * that index.
 */
public class FragmentImageGrid extends Fragment {

    private View rootView;
    Activity activity;

    private GridView imageGridView;
    private GridView secondGridView;
    private AdapterImageGridView adapter;
    private int gridMode;

    ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<String> photoUrls = new ArrayList<>();

    private UtilsManager utilsManager;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_imagegrid, container, false);
        imageGridView = (GridView) rootView.findViewById(R.id.imagegrid);
        secondGridView = (GridView) rootView.findViewById(R.id.secondgrid);

        utilsManager = new UtilsManager(activity);

        // retrieve the list of PAN-PhotoURLs as a static singleton
        PanPhotoManager panPhotoManager = PanPhotoManager.getInstance();
        // init gets the application context rather than the activity.
        panPhotoManager.init(activity.getApplicationContext());

        // images from /assets/
        imagePaths = utilsManager.listPicAssets();

        photoUrls = panPhotoManager.getPhotoURLList();

        // remember the number of asset images before the photo URLs are added
        AppConstants.assetImageCount = imagePaths.size();

        // Assets must come first, so positions 0 to assetImageCount-1 are assets. For example, 5
        // assets and 3 URLs give assetImageCount 5, and indexes 5 to 7 are the URLs.
        imagePaths.addAll(photoUrls);

        adapter = new AdapterImageGridView(activity, imagePaths, gridMode);
        imageGridView.setAdapter(adapter);

        // on selecting single grid image launch full screen
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // cast to string object and fire up the image-viewer
                String[] imagePathArray = imagePaths.toArray(new String[imagePaths.size()]);
                Intent i = new Intent(activity, ActivityImageViewer.class);
                i.putExtra("com.calvaro.android.imaanify.KEY_IMAGES", imagePathArray);        // whole image array
                i.putExtra("com.calvaro.android.imaanify.KEY_IMAGE_POSITION", position);
                startActivity(i);
            }
        });

        return rootView;
    }

}
