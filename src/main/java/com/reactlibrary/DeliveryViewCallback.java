/*
 * Bridges user actions from the native delivery viewer to JavaScript. The viewer calls these
 * interface methods, and each one packs its arguments into a WritableMap under fixed keys. It then
 * hands the map to sendEvent, which emits it on the React Native device event emitter under an
 * event name. All instances share one static context, set by the public constructor. The parcel
 * form carries no fields, so an instance rebuilt from a Parcel emits through whichever context was
 * stored last.
 */
package com.reactlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import braromex.maiden.models.Comment;
import braromex.maiden.models.Comment2;

public class DeliveryViewCallback implements braromex.maiden.Activities.DeliveryViewCallback {

    /**
     * Static, so every instance reaches the same bridge, including ones that CREATOR recreates
     * from an empty parcel; each new construction replaces the stored context.
     */
    private static ReactApplicationContext reactContext;

    public DeliveryViewCallback( ReactApplicationContext context){
        reactContext = context;
    }

    @Override
    public void favoriteButtonTapped(String deliveryId, boolean favoriteStatus) {
        WritableMap params = Arguments.createMap();
        params.putString("deliveryId", deliveryId);
        params.putBoolean("favoriteStatus", favoriteStatus);
        sendEvent("FAVORITE_BUTTON_PRESS_EVENT", params);
    }

    @Override
    public void choosePlayerCallback(String deliveryId, boolean isBatsman, String playerId, String currentPlayer) {
        WritableMap params = Arguments.createMap();
        params.putString("deliveryId", deliveryId);
        params.putBoolean("isBatsman", isBatsman);
        params.putString("playerId", playerId);
        params.putString("currentPlayer", currentPlayer);
        sendEvent("CHOOSE_PLAYER_BUTTON_PRESS_EVENT", params);
    }

    /**
     * Reads nothing from the parcel, matching writeToParcel, which writes nothing; the rebuilt
     * object's behaviour comes entirely from the static context.
     */
    protected DeliveryViewCallback(Parcel in) {
    }

    private void sendEvent(String eventName, WritableMap params) {
        // Events are dropped without any error when no context has been stored yet.
        if(reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    @Override
    public void openTaggingScreen(String deliveryId, boolean isBatsman) {
        WritableMap params = Arguments.createMap();
        params.putString("deliveryId", deliveryId);
        params.putBoolean("isBatsman", isBatsman);
        sendEvent("OPEN_TAG_SCREEN", params);
    }

    @Override
    public void initilizeDownload(String deliveryId, boolean isVideoAvailable, int remainingDeliveriesCount) {
        WritableMap params = Arguments.createMap();
        params.putString("deliveryId", deliveryId);
        params.putBoolean("isVideoAvailable", isVideoAvailable);
        params.putInt("remainingDeliveriesCount", remainingDeliveriesCount);
        sendEvent("INITILIZE_DOWNLOAD", params);
    }

    @Override
    public void onCloseButtonTap() {
        // The close event has no payload, so null is passed as the event body.
        sendEvent("ON_CLOSE_BUTTON_PRESS_EVENT", null);

    }

    @Override
    public void addComment(String deliveryId, Comment comment) {
        WritableMap params = Arguments.createMap();
        params.putString("deliveryId", deliveryId);
        // The comment is copied field by field into a Comment2 and serialized with Gson.
        // JavaScript therefore receives it as a JSON string under the comment key, not as a nested
        // map, and must parse it.
        Comment2 newComment =  new Comment2(comment.getUsername(), comment.getThumbnail(), comment.getText(), comment.getCreatedAt(),comment.get_id(),comment.getDeleted() );
        String jsonComment = new Gson().toJson(newComment);
        params.putString("comment", jsonComment);
        sendEvent("CREATE_COMMENT_FOR_DELIVERY_EVENT", params);
    }

    @Override
    public void deleteComment(String deliveryId, String commentId) {
        WritableMap params = Arguments.createMap();
        params.putString("deliveryId", deliveryId);
        params.putString("commentId", commentId);
        sendEvent("DELETE_COMMENT_FOR_DELIVERY_EVENT", params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Instances are passed as Intent extras by the module; createFromParcel only runs the empty
     * parcel constructor.
     */
    public static final Parcelable.Creator<DeliveryViewCallback> CREATOR = new Parcelable.Creator<DeliveryViewCallback>() {
        @Override
        public DeliveryViewCallback createFromParcel(Parcel in) {
            return new DeliveryViewCallback(in);
        }

        @Override
        public DeliveryViewCallback[] newArray(int size) {
            return new DeliveryViewCallback[size];
        }
    };
}
