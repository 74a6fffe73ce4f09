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

/**
 * Reads a playlist and each video's duration from the YouTube Data API with an API key, without
 * user credentials.
 */
public class ListStreams {
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    static final int REQUEST_AUTHORIZATION = 1;
    static final int REQUEST_ACCOUNT_PICKER = 2;
    private static GoogleAccountCredential credential;
    private static YouTube youtube;
    private static final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory jsonFactory = new GsonFactory();
    private static String VIDEO_FILE_FORMAT = "video/*";

    /**
     * Every video needs snippet, its default thumbnail and contentDetails, or a
     * NullPointerException is thrown.
     */
    public static void prettyPrint(int sizeOfVideos, Iterator<Video> videos) {
        while (videos.hasNext()) {
            Video video = videos.next();
            new StringBuilder(" video name  = ").append(video.snippet.title);
            new StringBuilder(" video id    = ").append(video.id);
            new StringBuilder(" description    = ").append(video.snippet.description);
            new StringBuilder(" thumbnail url    = ").append(video.snippet.thumbnails.youtubeDefault.url);
            new StringBuilder(" upload date = ").append(video.snippet.publishedAt);
            new StringBuilder(" Duration = ").append(video.contentDetails.duration);
        }
    }

    public static void prettyPrintPlaylist(int sizeOfPlaylistItems, Iterator<PlaylistItem> playlistEntries) {
        while (playlistEntries.hasNext()) {
            PlaylistItem playlistItem = playlistEntries.next();
            new StringBuilder(" video name  = ").append(playlistItem.snippet.title);
            new StringBuilder(" video id    = ").append(playlistItem.contentDetails.videoId);
            new StringBuilder(" description    = ").append(playlistItem.snippet.description);
            new StringBuilder(" thumbnail url    = ").append(playlistItem.snippet.thumbnails.youtubeDefault.url);
            new StringBuilder(" upload date = ").append(playlistItem.snippet.publishedAt);

        }
    }

    public ArrayList<VideoItem> getVideoListForChannel(Context context, String playlistId, String apikey)
    {


        ArrayList<VideoItem> vidList = new ArrayList<VideoItem>();

        try {
            // A fresh client is built on every call and stored in the static field. The
            // initializer leaves each request unchanged.
            youtube = new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new JacksonFactory(),
                    new HttpRequestInitializer() {
                        @Override
                        public void initialize(HttpRequest request) {
                        }
                    })
                    .setApplicationName(context.getPackageName())
                    .build();

            ArrayList<PlaylistItem> playlistItemList = new ArrayList<PlaylistItem>();

            YouTube.PlaylistItems.List playlistItemRequest = youtube.new PlaylistItems().a("id,contentDetails,snippet");
            playlistItemRequest.playlistId = playlistId;
            playlistItemRequest.b(apikey);
            // The page size comes from AppConstants.updateIntervalDays. Only this first page is
            // read, even though nextPageToken is listed.
            playlistItemRequest.maxResults = AppConstants.updateIntervalDays;
            playlistItemRequest.a("items(contentDetails/videoId,snippet/title," +
                    "snippet/publishedAt,snippet/description,snippet/thumbnails),nextPageToken,pageInfo");

            PlaylistItemListResponse playlistItemResult = playlistItemRequest.execute();

            new StringBuilder();

            playlistItemList.addAll(playlistItemResult.items);

            ArrayList<Video> videoList = new ArrayList<Video>();
            YouTube.Videos.List videoRequest = youtube.new Videos().a("id,contentDetails");

            //Set Keys and options
            videoRequest.b(apikey);
            videoRequest.a("items(contentDetails/duration)");


            // Walks backwards, so vidList is in reverse playlist order. Each item costs one more
            // request: 10 items make 11 calls.
            for (int i = playlistItemList.size()-1; i >=0 ; i--) {


                //Get video info
                String videoId = java.net.URLEncoder.encode(playlistItemList.get(i).contentDetails.videoId, "UTF-8");
                videoRequest.id = videoId;

                VideoListResponse videoResult = videoRequest.execute();

                videoList.addAll(videoResult.items);


                PlaylistItem playlistItem = playlistItemList.get(i);
                // When a lookup returns no items, get(0) throws, the catch below ends the loop,
                // and the videos built so far are returned.
                Video video = videoResult.items.get(0);

                VideoItem videoItem = new VideoItem();

                videoItem.setId(videoId);
                videoItem.setTitle(playlistItem.snippet.title);
                videoItem.setDescription(playlistItem.snippet.description);
                videoItem.setPublishedAt(playlistItem.snippet.publishedAt);
                videoItem.setThumbnail(playlistItem.snippet.thumbnails.youtubeDefault.url);
                videoItem.setDuration(video.contentDetails.duration);

                vidList.add(videoItem);
            }
        }

        catch (GoogleJsonResponseException e) {
            e.printStackTrace();
            new StringBuilder("There was a service error: ").append(e.getDetails().getCode()).append(" : ")
                    .append(e.getDetails().getMessage());
        }

        catch (Throwable t) {
            t.printStackTrace();
        }

        return vidList;
    }
}
