/*
 * Fetches a playlist from the YouTube Data API and turns it into VideoItem objects.
 * getVideoListForChannel() builds a client and requests one page of playlist items. It then walks
 * those items from last to first, making a separate videos request for each one to get its
 * duration. Errors are caught and printed, and whatever items were built before the failure are
 * returned.
 */
package com.calvaro.android.imaanify.custom;

import android.content.Context;

import com.calvaro.android.imaanify.utils.AppConstants;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.util.ArrayList;
import java.util.Iterator;

public class ListStreams {
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    static final int REQUEST_AUTHORIZATION = 1;
    static final int REQUEST_ACCOUNT_PICKER = 2;
    private static GoogleAccountCredential credential;
    private static YouTube youtube;
    private static final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory jsonFactory = new GsonFactory();
    private static String VIDEO_FILE_FORMAT = "video/*";
    /** System property naming another root URL for the client (a stand-in server); unset, the API's own. */
    public static final String ROOT_URL_PROPERTY = "youtube.rootUrl";

    public static void prettyPrint(int sizeOfVideos, Iterator<Video> videos) {
        while (videos.hasNext()) {
            Video video = videos.next();
            new StringBuilder(" video name  = ").append(video.getSnippet().getTitle());
            new StringBuilder(" video id    = ").append(video.getId());
            new StringBuilder(" description    = ").append(video.getSnippet().getDescription());
            new StringBuilder(" thumbnail url    = ").append(video.getSnippet().getThumbnails().getDefault().getUrl());
            new StringBuilder(" upload date = ").append(video.getSnippet().getPublishedAt());
            new StringBuilder(" Duration = ").append(video.getContentDetails().getDuration());
        }
    }

    public static void prettyPrintPlaylist(int sizeOfPlaylistItems, Iterator<PlaylistItem> playlistEntries) {
        while (playlistEntries.hasNext()) {
            PlaylistItem playlistItem = playlistEntries.next();
            new StringBuilder(" video name  = ").append(playlistItem.getSnippet().getTitle());
            new StringBuilder(" video id    = ").append(playlistItem.getContentDetails().getVideoId());
            new StringBuilder(" description    = ").append(playlistItem.getSnippet().getDescription());
            new StringBuilder(" thumbnail url    = ").append(playlistItem.getSnippet().getThumbnails().getDefault().getUrl());
            new StringBuilder(" upload date = ").append(playlistItem.getSnippet().getPublishedAt());

        }
    }

    public ArrayList<VideoItem> getVideoListForChannel(Context context, String playlistId, String apikey)
    {


        ArrayList<VideoItem> vidList = new ArrayList<VideoItem>();

        try {
            // A new client is built on each call and stored in the static field, so every caller
            // shares the latest one. The request initializer adds nothing, so each request carries
            // only the API key set on it.
            youtube = new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new JacksonFactory(),
                    new HttpRequestInitializer() {
                        @Override
                        public void initialize(HttpRequest request) {
                        }
                    })
                    .setApplicationName(context.getPackageName())
                    .setRootUrl(System.getProperty(ROOT_URL_PROPERTY, YouTube.DEFAULT_ROOT_URL))
                    .build();

            ArrayList<PlaylistItem> playlistItemList = new ArrayList<PlaylistItem>();

            // Requests the id, contentDetails and snippet parts; setFields() below trims the
            // response to the video id, title, publish date, description, thumbnails and paging
            // data.
            YouTube.PlaylistItems.List playlistItemRequest = youtube.playlistItems().list("id,contentDetails,snippet");
            playlistItemRequest.setPlaylistId(playlistId);
            playlistItemRequest.setKey(apikey);
            // The page size comes from AppConstants.updateIntervalDays, and only the single page
            // returned by this execute() is read.
            playlistItemRequest.setMaxResults(AppConstants.updateIntervalDays);
            playlistItemRequest.setFields("items(contentDetails/videoId,snippet/title," +
                    "snippet/publishedAt,snippet/description,snippet/thumbnails),nextPageToken,pageInfo");

            PlaylistItemListResponse playlistItemResult = playlistItemRequest.execute();

            playlistItemList.addAll(playlistItemResult.getItems());

            ArrayList<Video> videoList = new ArrayList<Video>();
            // One request object is reused: its id is changed before each execute(), and only the
            // duration field comes back.
            YouTube.Videos.List videoRequest = youtube.videos().list("id,contentDetails");

            //Set Keys and options
            videoRequest.setKey(apikey);
            videoRequest.setFields("items(contentDetails/duration)");


            // Walking from the end reverses the order, so playlist items A, B, C come back as C,
            // B, A.
            for (int i = playlistItemList.size()-1; i >=0 ; i--) {


                //Get video info
                String videoId = java.net.URLEncoder.encode(playlistItemList.get(i).getContentDetails().getVideoId(), "UTF-8");
                // The video id is URL-encoded as UTF-8 before it is sent, and that encoded form is
                // also the id stored in the VideoItem.
                videoRequest.setId(videoId);

                VideoListResponse videoResult = videoRequest.execute();

                videoList.addAll(videoResult.getItems());


                PlaylistItem playlistItem = playlistItemList.get(i);
                // If the response's items list is empty, get(0) throws here and the catch below
                // ends the loop.
                Video video = videoResult.getItems().get(0);

                VideoItem videoItem = new VideoItem();

                videoItem.setId(videoId);
                videoItem.setTitle(playlistItem.getSnippet().getTitle());
                videoItem.setDescription(playlistItem.getSnippet().getDescription());
                videoItem.setPublishedAt(playlistItem.getSnippet().getPublishedAt());
                // Uses the URL of the default thumbnail size from the snippet.
                videoItem.setThumbnail(playlistItem.getSnippet().getThumbnails().getDefault().getUrl());
                // The duration is the API's ISO 8601 duration string.
                videoItem.setDuration(video.getContentDetails().getDuration());

                vidList.add(videoItem);
            }
        }

        catch (GoogleJsonResponseException e) {
            e.printStackTrace();
            new StringBuilder("There was a service error: ").append(e.getDetails().getCode()).append(" : ")
                    .append(e.getDetails().getMessage());
        }

        catch (Throwable t) {
            // Any other failure, such as a network error or a missing field in the response, ends
            // the loop while keeping the items added so far.
            t.printStackTrace();
        }

        // Never null; the list is empty when the first request fails.
        return vidList;
    }
}
