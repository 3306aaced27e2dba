/*
 * Exposes a React Native module named MaidenSdk that lets JavaScript open native screens and
 * report back the outcome of actions the native delivery viewer handed to it. showDelivery and
 * openSession start activities. The other bridge methods copy their arguments into intent extras
 * and send them as local in-process broadcasts, whose action strings are the BROADCAST_ constants.
 * Traffic from native to JavaScript goes through DeliveryViewCallback objects attached to the
 * launch intent, and getConstants publishes their event names so JavaScript can subscribe with the
 * same strings.
 */
package com.reactlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import braromex.maiden.Activities.CameraCalibrationActivity;
import braromex.maiden.Activities.DeliveryViewActivity;
import braromex.maiden.States.ObjectFactory;
import braromex.maiden.models.DeliveryDetails;
import braromex.maiden.models.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MaidenSdkModule extends ReactContextBaseJavaModule {


  private final ReactApplicationContext reactContext;
  /**
   * These event names serve both as intent extra keys for the callbacks in showDelivery and as
   * values exported by getConstants, so changing one string changes both uses.
   */
  public static final String FAVORITE_BUTTON_PRESS_EVENT = "FAVORITE_BUTTON_PRESS_EVENT";
  public static final String CHOOSE_PLAYER_BUTTON_PRESS_EVENT = "CHOOSE_PLAYER_BUTTON_PRESS_EVENT";
  public static final String ON_CLOSE_BUTTON_PRESS_EVENT = "ON_CLOSE_BUTTON_PRESS_EVENT";
  public static final String INITILIZE_DOWNLOAD = "INITILIZE_DOWNLOAD";
  public static final String CREATE_COMMENT_FOR_DELIVERY_EVENT = "CREATE_COMMENT_FOR_DELIVERY_EVENT";
  public static final String DELETE_COMMENT_FOR_DELIVERY_EVENT = "DELETE_COMMENT_FOR_DELIVERY_EVENT";
  /**
   * Action strings for the local broadcasts; unlike the event names, they are not exported to
   * JavaScript.
   */
  public static final String BROADCAST_UPDATED_DELIVERY_LIST = "UPDATED_DELIVERY_LIST";
  public static final String BROADCAST_MSG_FAVORITE_FAIL = "FAVORITE_FAIL";
  public static final String BROADCAST_MSG_DELIVERY_FAIL = "DELIVERY_UPDATION_FAIL";
  public static final String BROADCAST_MSG_ADD_COMMENT_FAIL = "BROADCAST_MSG_ADD_COMMENT_FAIL";
  public static final String BROADCAST_MSG_ADD_COMMENT_SUCCESS = "BROADCAST_MSG_ADD_COMMENT_SUCCESS";
  public static final String BROADCAST_MSG_DELETE_COMMENT_FAIL = "BROADCAST_MSG_DELETE_COMMENT_FAIL";
  public static final String BROADCAST_OPEN_TAG_SCREEN_FAIL = "BROADCAST_OPEN_TAG_SCREEN_FAIL";
  public static final String BROADCAST_DISMISS_NATIVE_VIEW = "BROADCAST_DISMISS_NATIVE_VIEW";
  public static final String BROADCAST_PLAYBACK_START = "PLAYBACK_START";
  public static final String OPEN_TAG_SCREEN = "OPEN_TAG_SCREEN";
  public MaidenSdkModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "MaidenSdk";
  }

  /**
   * User info is set only while ObjectFactory.currentUser is still null, and setUserInfo does
   * nothing without a current activity. A call made with no foreground activity therefore leaves
   * the user unset, and a later call tries again.
   */
  @ReactMethod
  public void showDelivery(String data ,int defaultVideoIndex, int deliveryLimit, String memberDetailStr, String currentUser, String userDisplayName, Boolean isUserMember){
    if(ObjectFactory.currentUser == null){
      this.setUserInfo(currentUser, userDisplayName);
    }

    // Both JSON strings are turned into model lists by the models' own parsers before the bundle
    // is built.
    ArrayList<DeliveryDetails> deliveryDetailsList =  DeliveryDetails.CREATOR.getDeliveryDetailsFromJSON(data);
    ArrayList<Member> memberDetailsList =  Member.CREATOR.getMemberDetailsFromJSON(memberDetailStr);
    Intent intent = new Intent(reactContext, DeliveryViewActivity.class);
    Bundle bundle  = DeliveryViewActivity.Companion.createBundle(deliveryDetailsList, memberDetailsList, deliveryLimit, defaultVideoIndex , isUserMember, currentUser );
    // When createBundle returns null, nothing is launched and JavaScript gets no signal.
    if(bundle != null ){
      intent.putExtras(bundle);
      // Each extra is a separate callback instance, but all of them emit through the single static
      // context in DeliveryViewCallback, so whichever key the viewer reads behaves the same.
      intent.putExtra(FAVORITE_BUTTON_PRESS_EVENT, new DeliveryViewCallback(reactContext));
      intent.putExtra(ON_CLOSE_BUTTON_PRESS_EVENT, new DeliveryViewCallback(reactContext));
      intent.putExtra(CHOOSE_PLAYER_BUTTON_PRESS_EVENT, new DeliveryViewCallback(reactContext));
      intent.putExtra(INITILIZE_DOWNLOAD, new DeliveryViewCallback(reactContext));
      intent.putExtra(CREATE_COMMENT_FOR_DELIVERY_EVENT, new DeliveryViewCallback(reactContext));
      intent.putExtra(DELETE_COMMENT_FOR_DELIVERY_EVENT, new DeliveryViewCallback(reactContext));
      intent.putExtra(OPEN_TAG_SCREEN, new DeliveryViewCallback(reactContext));
      // The intent is built from the application context but started from the current activity;
      // with no foreground activity, the launch is skipped silently.
      Activity context = getCurrentActivity();
      if (context != null) {
          context.startActivity(intent);
      }
    }
  }

  @ReactMethod
  public void setUserInfo(String currentUser, String userName){
      Activity context = getCurrentActivity();
      // Both ObjectFactory calls run only when an activity is available; otherwise this method has
      // no effect.
      if (context != null) {
          ObjectFactory.INSTANCE.setObjectFactoryContext(context);
          ObjectFactory.INSTANCE.setUserInfo(currentUser,userName);
      }
  }

  @Override
  public Map<String, Object> getConstants() {
    // Each event name maps to itself, so JavaScript reads the exact string it must pass when
    // adding a listener. The seven keys match the seven events that DeliveryViewCallback emits,
    // including OPEN_TAG_SCREEN.
    final Map<String, Object> constants = new HashMap<>();
    constants.put(FAVORITE_BUTTON_PRESS_EVENT, FAVORITE_BUTTON_PRESS_EVENT);
    constants.put(CHOOSE_PLAYER_BUTTON_PRESS_EVENT, CHOOSE_PLAYER_BUTTON_PRESS_EVENT);
    constants.put(INITILIZE_DOWNLOAD, INITILIZE_DOWNLOAD);
    constants.put(ON_CLOSE_BUTTON_PRESS_EVENT, ON_CLOSE_BUTTON_PRESS_EVENT);
    constants.put(CREATE_COMMENT_FOR_DELIVERY_EVENT, CREATE_COMMENT_FOR_DELIVERY_EVENT);
    constants.put(DELETE_COMMENT_FOR_DELIVERY_EVENT, DELETE_COMMENT_FOR_DELIVERY_EVENT);
    constants.put(OPEN_TAG_SCREEN, OPEN_TAG_SCREEN);
    return constants;
  }

  @ReactMethod
  public void dismissCurrentOpenNativeView(){
      // The broadcast carries only its action and no extras.
      Intent intent = new Intent(BROADCAST_DISMISS_NATIVE_VIEW);
      LocalBroadcastManager.getInstance(reactContext)
              .sendBroadcast(intent);
  }

  @ReactMethod
  public void playBackVideo(ReadableMap event) throws JSONException {
      Intent intent = new Intent(BROADCAST_PLAYBACK_START);
      String deliveryId = event.getString("deliveryId");
      // The incoming key is isSuccss, but the outgoing extra is named isSuccssDownload, so the
      // JavaScript side and the native receiver each use their own spelling.
      Boolean status = event.getBoolean("isSuccss");
      intent.putExtra("deliveryId", deliveryId);
      intent.putExtra("isSuccssDownload", status);
      LocalBroadcastManager.getInstance(reactContext)
              .sendBroadcast(intent);
  }

  @ReactMethod
  public void openSession(){

        // Unlike showDelivery, no callbacks or extras are attached, and nothing is launched when
        // there is no current activity.
        Intent intent = new Intent(reactContext, CameraCalibrationActivity.class);
        Activity context = getCurrentActivity();
        if (context != null) {
            context.startActivity(intent);
        }

  }


  @ReactMethod
  public void favoriteFailed(ReadableMap event) throws JSONException {
    Intent intent = new Intent(BROADCAST_MSG_FAVORITE_FAIL);
    // Here the keys read from the map and the extra names written are identical, so the receiver
    // looks up isFavorite and deliveryId.
    Boolean isFavorite = event.getBoolean("isFavorite");
    String deliveryId = event.getString("deliveryId");
    intent.putExtra("isFavorite", isFavorite);
    intent.putExtra("deliveryId", deliveryId);
    LocalBroadcastManager.getInstance(reactContext)
             .sendBroadcast(intent);
  }

  @ReactMethod
  public void updateDeliveryList(String dataToUpdate, Integer totalToshow, Boolean override ){
    Intent intent = new Intent(BROADCAST_UPDATED_DELIVERY_LIST);
    // The data is parsed with the same parser as in showDelivery, and the list goes out under the
    // extra key arrayList, with overRide spelled exactly as written for the receiver.
    ArrayList<DeliveryDetails> deliveryDetailsList =  DeliveryDetails.CREATOR.getDeliveryDetailsFromJSON(dataToUpdate);
    intent.putExtra("arrayList", deliveryDetailsList);
    intent.putExtra("totalDeliveryCount", totalToshow);
    intent.putExtra("overRide", override);
    LocalBroadcastManager.getInstance(reactContext)
            .sendBroadcast(intent);
  }

  @ReactMethod
  public void deliveryUpdationFailed(ReadableMap event) throws JSONException {
    Intent intent = new Intent(BROADCAST_MSG_DELIVERY_FAIL);
    // Echoes the fields that choosePlayerCallback sends, except playerId.
    Boolean isBatsman = event.getBoolean("isBatsman");
    String deliveryId = event.getString("deliveryId");
    String currentPlayer = event.getString("currentPlayer");
    intent.putExtra("isBatsman", isBatsman);
    intent.putExtra("deliveryId", deliveryId);
    intent.putExtra("currentPlayer", currentPlayer);
    LocalBroadcastManager.getInstance(reactContext)
            .sendBroadcast(intent);
  }

  @ReactMethod
  public void createCommentFailed(ReadableMap event) throws JSONException {
      // createCommentFailed and deleteCommentFailed send the same two extras and differ only in
      // their action string.
      Intent intent = new Intent(BROADCAST_MSG_ADD_COMMENT_FAIL);
      String deliveryId = event.getString("deliveryId");
      String commentId = event.getString("commentId");
      intent.putExtra("deliveryId", deliveryId);
      intent.putExtra("commentId", commentId);
      LocalBroadcastManager.getInstance(reactContext)
              .sendBroadcast(intent);
  }

  @ReactMethod
  public void deleteCommentFailed(ReadableMap event) throws JSONException {
      Intent intent = new Intent(BROADCAST_MSG_DELETE_COMMENT_FAIL);
      String deliveryId = event.getString("deliveryId");
      String commentId = event.getString("commentId");
      intent.putExtra("deliveryId", deliveryId);
      intent.putExtra("commentId", commentId);
      LocalBroadcastManager.getInstance(reactContext)
              .sendBroadcast(intent);
  }

  @ReactMethod
  public void createCommentSucceeded(ReadableMap event) throws JSONException {
      Intent intent = new Intent(BROADCAST_MSG_ADD_COMMENT_SUCCESS);
      String deliveryId = event.getString("deliveryId");
      String commentId = event.getString("commentId");
      // Adds localCommentId alongside commentId, making this the only comment report that carries
      // two ids.
      String localCommentId = event.getString("localCommentId");
      intent.putExtra("deliveryId", deliveryId);
      intent.putExtra("commentId", commentId);
      intent.putExtra("localCommentId", localCommentId);
      LocalBroadcastManager.getInstance(reactContext)
              .sendBroadcast(intent);
  }

    @ReactMethod
    public void openTagScreenFailed() throws JSONException {
        // Like dismissCurrentOpenNativeView, this sends a bare action with no extras.
        Intent intent = new Intent(BROADCAST_OPEN_TAG_SCREEN_FAIL);
        LocalBroadcastManager.getInstance(reactContext)
                .sendBroadcast(intent);
    }
}
