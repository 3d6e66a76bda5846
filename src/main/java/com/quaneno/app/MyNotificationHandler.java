/*
 * Routes a tap on a OneSignal push notification to a screen of the app. notificationOpened reads
 * the "tempData" preferences and copies the payload's title, body, icon and additional-data keys
 * into fields. It then either hands a "launch-ludo-king" button press to ExtraOperations.launchApp
 * or calls openTargetScreen. openTargetScreen reads only those fields, so it routes correctly only
 * after notificationOpened has filled them for the current tap. A user without stored data goes to
 * FirstScreen; otherwise the payload's "type" picks the activity and its extras.
 */
package com.quaneno.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationHandler implements OneSignal.NotificationOpenedHandler {

    private Application application;
    SharedPreferences preferences;
    /**
     * These hold values copied from the payload for each tap. Only notificationType is reset every
     * time; the rest are overwritten only when the payload carries additional data.
     */
    String notificationType = null, webviewUrl = null, matchId = null, matchStatus = null, matchDetailsPage, gameName = "", gameTitle = "";
    String challengeId = "", challengeByName = "", opponentName = "", challengeRoomId  = "", challengeType = "";
    String intentClass = "", intentData = "";
    Boolean dataAvailable;
    boolean actionTaken = false;
    String title = "", body = "", largeIcon = "";

    public MyNotificationHandler(Application application) {
        this.application = application;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // Preferences are read again on every open, so a data flag or page setting changed since
        // the last tap is picked up.
        preferences = application.getSharedPreferences("tempData", Context.MODE_PRIVATE);
        // When this is false, every tap goes to FirstScreen, whatever its type.
        dataAvailable = preferences.getBoolean("isDataAvailable", false);
        // A value of "new" opens TournamentDetails for match_details taps; any other stored value,
        // including the "old" default, opens MatchDetails.
        matchDetailsPage = preferences.getString("matchDetailsPage", "old");
        // Each tap is routed on its own: no action flag or type carries over from an earlier one
        actionTaken = false;
        notificationType = null;

        JSONObject data = result.notification.payload.additionalData;

        if (data != null) {
            // With a null fallback, notificationType stays null when the key is absent, and
            // openTargetScreen treats that like "normal".
            notificationType = data.optString("type", null);
            webviewUrl = data.optString("webview_url", null);
            matchId = data.optString("match_id", null);
            matchStatus = data.optString("match_status", null);

            title = result.notification.payload.title;
            body = result.notification.payload.body;
            largeIcon = result.notification.payload.largeIcon;

            intentClass = data.optString("intent_class", "");
            intentData = data.optString("intent_data", "");

            // These defaults matter only to the game_screen route, when the payload names no game.
            gameName = data.optString("game_name", "bgmi");
            gameTitle = data.optString("game_title", "Battlegrounds India");

            // The null fallbacks mean a ludo_challenge tap that lacks one of these keys passes a
            // null extra to JoinLudoChallenge.
            challengeId = data.optString("challenge_id", null);
            challengeByName = data.optString("challenge_by_name", null);
            opponentName = data.optString("opponent_name", null);
            challengeRoomId = data.optString("challenge_room_id", null);
            challengeType = data.optString("challenge_type", null);
        }

        // ActionTaken marks a press on a notification button rather than on the notification body.
        // Setting actionTaken keeps the body-tap path below from opening a second screen.
        if (result.action.type == OSNotificationAction.ActionType.ActionTaken) {
            actionTaken = true;
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

            // This button id starts the external Ludo King app by name and package instead of a
            // screen of this app. Any other button id is routed like a body tap.
            if(result.action.actionID.equals("launch-ludo-king")) {
                ExtraOperations ext =  new ExtraOperations();
                ext.launchApp(application, "Ludo King", "com.ludo.king");
            }
            else {
                openTargetScreen();
            }
        }

        // A body tap arrives with a type other than ActionTaken and is routed here, exactly once.
        if (!actionTaken) {
            openTargetScreen();
        }
    }

    /**
     * Every branch starts its activity from the Application context, which is not an Activity, so
     * each intent carries FLAG_ACTIVITY_NEW_TASK. The null check must stay ahead of any equals
     * call on notificationType.
     */
    private void openTargetScreen() {
        if(dataAvailable.equals(false)) {
            Intent intent = new Intent(application, FirstScreen.class);
            // CLEAR_TASK together with NEW_TASK empties the existing task first, so Back from
            // FirstScreen does not return to screens opened earlier.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
        }
        else {
            // A notification without additional data opens the home screen
            if (notificationType == null || notificationType.equals("normal")) {
                // REORDER_TO_FRONT brings an existing HomeScreen in the task to the top instead of
                // stacking a new copy.
                Intent intent = new Intent(application, HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                application.startActivity(intent);
            } else if (notificationType.equals("webview")) {
                Intent intent = new Intent(application, HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("openWebView", true);
                // The URL may be null when the payload lacks "webview_url"; HomeScreen receives it
                // as it is.
                intent.putExtra("url", webviewUrl);
                application.startActivity(intent);
            } else if (notificationType.equals("wallet_txn")) {
                Intent intent = new Intent(application, Transactions.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            } else if (notificationType.equals("match_details")) {
                if (matchDetailsPage.equals("new")) {
                    Intent intent = new Intent(application, TournamentDetails.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("match_id", matchId);
                    intent.putExtra("matchStatus", matchStatus);
                    application.startActivity(intent);
                } else {
                    Intent intent = new Intent(application, MatchDetails.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("match_id", matchId);
                    intent.putExtra("matchStatus", matchStatus);
                    application.startActivity(intent);
                }
            } else if (notificationType.equals("match_result")) {
                Intent intent = new Intent(application, MatchResult.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // MatchResult reads the id under "matchID", unlike the "match_id" key used for the
                // match details screens.
                intent.putExtra("matchID", matchId);
                application.startActivity(intent);
            } else if (notificationType.equals("pubgmobile")) {
                Intent intent = new Intent(application, IndividualGameMatches.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The type string itself, "pubgmobile", doubles as the game name extra.
                intent.putExtra("game_name", notificationType);
                intent.putExtra("game_title", "PUBG Mobile");
                application.startActivity(intent);
            } else if (notificationType.equals("game_screen")) {
                Intent intent = new Intent(application, IndividualGameMatches.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("game_name", gameName);
                intent.putExtra("game_title", gameTitle);
                application.startActivity(intent);
            } else if (notificationType.equals("bid2win")) {
                Intent intent = new Intent(application, IndividualGameMatches.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("game_name", notificationType);
                intent.putExtra("game_title", "Bid & Win");
                application.startActivity(intent);
            } else if (notificationType.equals("bid2win_details")) {
                Intent intent = new Intent(application, BidDetails.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The bid id travels in the payload's "match_id" key.
                intent.putExtra("bid_id", matchId);
                application.startActivity(intent);
            } else if (notificationType.equals("bid2win_result")) {
                Intent intent = new Intent(application, IndividualGameMatches.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("game_name", "bid2win");
                intent.putExtra("game_title", "Bid & Win");
                // This opens the same game list as the bid2win type, with "result_screen" set to
                // "yes".
                intent.putExtra("result_screen", "yes");
                application.startActivity(intent);
            } else if (notificationType.equals("scratchcard")) {
                Intent intent = new Intent(application, ScratchCards.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }
            else if (notificationType.equals("ludo_challenge")) {
                Intent intent = new Intent(application, JoinLudoChallenge.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("challengeCreateOrAccept", challengeType);
                intent.putExtra("challenge_id", challengeId);
                intent.putExtra("challengeRoomID", challengeRoomId);
                intent.putExtra("challengeByIGN", challengeByName);
                intent.putExtra("opponentIGN", opponentName);
                application.startActivity(intent);
            }
            else if (notificationType.equals("my_ludo_challenges")) {
                Intent intent = new Intent(application, MyChallenges.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }
            else if(notificationType.equals("refer_earn")) {
                Intent intent = new Intent(application, MyReferrals.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                application.startActivity(intent);
            }
            else if(notificationType.equals("intent")) {
                Intent intent = null;

                String class_name = null;

                // A name that already contains the package is used whole. Otherwise it is treated
                // as relative, so "Transactions" becomes "com.quaneno.app.Transactions".
                if (intentClass.contains("com.quaneno.app")) {
                    class_name = intentClass;
                } else {
                    class_name = "com.quaneno.app." + intentClass;
                }

                try {
                    intent = new Intent(application, Class.forName(class_name));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                // An unknown class name is only logged above, so returning here means the tap
                // opens nothing.
                if (intent == null) {
                    return;
                }

                // Extras are sent as "key:value" pairs separated by commas
                if(!intentData.isEmpty()) {
                    String[] temp;
                    String[] data = intentData.split(",");
                    for(int i=0; i<data.length; i++) {
                        // The limit of 2 splits only at the first colon. For example,
                        // "id:12,url:a:b,flag" gives the string extras id="12", url="a:b" and
                        // flag="".
                        temp = data[i].split(":", 2);
                        intent.putExtra(temp[0], temp.length > 1 ? temp[1] : "");
                    }
                }

                // setFlags replaces rather than adds, and this intent was built without flags, so
                // NEW_TASK is the only flag it carries.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }
            else if(notificationType.equals("notification")) {
                Intent intent = new Intent(application, HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The notification's own title, body and large icon are forwarded for HomeScreen
                // to show.
                intent.putExtra("showNotification", true);
                intent.putExtra("title", title);
                intent.putExtra("message", body);
                intent.putExtra("image", largeIcon);
                application.startActivity(intent);
            }
            else {
                // Any type not matched above falls back to the home screen, like "normal".
                Intent intent = new Intent(application, HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                application.startActivity(intent);
            }
        }
    }
}
