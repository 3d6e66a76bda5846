/*
 * Handles clicks on OneSignal in-app messages by reading the click name as a JSON object and
 * opening the screen it describes. inAppMessageClicked loads "isDataAvailable" and
 * "matchDetailsPage" from the "tempData" preferences, copies the JSON fields into instance fields,
 * and then calls openMessageTarget, which reads only those fields to pick an activity and its
 * extras. Every launch carries FLAG_ACTIVITY_NEW_TASK, as Android requires when starting an
 * activity from the Application context.
 */
package com.quaneno.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.onesignal.OSInAppMessageAction;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public  class InAppMessageHandler implements OneSignal.InAppMessageClickHandler {
    /**
     * Application context used both to read preferences and to start every activity.
     */
    private Application application;
    String actionClickName = "";
    SharedPreferences preferences;
    /**
     * Read from preferences on each click; false sends the user to FirstScreen whatever the
     * message type.
     */
    Boolean isDataAvailable;
    /**
     * Overwritten on every click before openMessageTarget reads them; matchDetailsPage comes from
     * preferences and the rest from the click's JSON.
     */
    String matchDetailsPage = "old", messageType = null, webviewUrl = null, matchId = null, matchStatus = null, gameName = "",
            gameTitle = "", intentClass = "", intentData = "";

    public InAppMessageHandler(Application application) {
        this.application = application;
    }

    /**
     * Maps messageType to a destination with exact, case-sensitive comparisons; an unrecognised
     * type, including the empty string a missing "type" gives, opens HomeScreen.
     */
    private void openMessageTarget(){

        // Without stored data, CLEAR_TASK removes the existing task so FirstScreen starts on its
        // own.
        if(isDataAvailable.equals(false)){
            Intent intent = new Intent(application, FirstScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
        }else{
            if (messageType.equals("normal")) {
                Intent intent = new Intent(application, HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }else if(messageType.equals("webview")){
                // HomeScreen opens this URL in a custom tab because "openWebView" is true.
                Intent intent = new Intent(application, HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("openWebView", true);
                intent.putExtra("url", webviewUrl);
                application.startActivity(intent);
            }else if (messageType.equals("wallet_txn")) {
                Intent intent = new Intent(application, Transactions.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            } else if (messageType.equals("match_details")) {

                // "new" routes to TournamentDetails, and any other stored value to MatchDetails;
                // both get the same id and status extras.
                if(matchDetailsPage.equals("new")) {
                    Intent intent = new Intent(application, TournamentDetails.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("match_id", matchId);
                    intent.putExtra("matchStatus", matchStatus);
                    application.startActivity(intent);
                }else{
                    Intent intent = new Intent(application, MatchDetails.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("match_id", matchId);
                    intent.putExtra("matchStatus", matchStatus);
                    application.startActivity(intent);
                }
            } else if (messageType.equals("match_result")) {
                Intent intent = new Intent(application, MatchResult.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // MatchResult takes the id under "matchID", not under the "match_id" key used for
                // match details.
                intent.putExtra("matchID", matchId);
                application.startActivity(intent);
            } else if(messageType.equals("refer_earn")) {
                Intent intent = new Intent(application, MyReferrals.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }else if(messageType.equals("game_screen")){
                Intent intent = new Intent(application, IndividualGameMatches.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("game_name", gameName);
                intent.putExtra("game_title", gameTitle);
                application.startActivity(intent);
            }else if(messageType.equals("bid2win")){
                Intent intent = new Intent(application, IndividualGameMatches.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // messageType is "bid2win" in this branch, so it doubles as the game name that
                // IndividualGameMatches checks for.
                intent.putExtra("game_name", messageType);
                intent.putExtra("game_title", "Bid & Win");
                application.startActivity(intent);
            }else if(messageType.equals("bid2win_details")){
                Intent intent = new Intent(application, BidDetails.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The JSON "match_id" value is passed to BidDetails as its bid id.
                intent.putExtra("bid_id", matchId);
                application.startActivity(intent);
            }else if(messageType.equals("bid2win_result")){
                Intent intent = new Intent(application, IndividualGameMatches.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("game_name", "bid2win");
                intent.putExtra("game_title", "Bid & Win");
                // IndividualGameMatches opens its Results tab when this extra is "yes".
                intent.putExtra("result_screen", "yes");
                application.startActivity(intent);
            }else if(messageType.equals("scratchcard")){
                Intent intent = new Intent(application, ScratchCards.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }else if(messageType.equals("intent")){
                Intent intent = null;
                // Both qualified and short names are accepted. For example, "MyMatches" becomes
                // "com.quaneno.app.MyMatches".
                String className = intentClass.contains("com.quaneno.app") ? intentClass : "com.quaneno.app." + intentClass;
                try {
                    //Dynamically implementing intent
                   intent  = new Intent(application, Class.forName(className));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // A class that could not be loaded ends the handling without opening any screen.
                if (intent == null) return;

                //Adding dynamic extras
                if(!intentData.isEmpty()){
                    // The format is "key:value,key:value", and every value is added as a string
                    // extra. Keys and values cannot contain commas, and keys no colons; a key with
                    // no value gets an empty one.
                    String [] allKeyValues = intentData.split(",");
                    for(int i =0 ; i< allKeyValues.length; i++){
                        String [] keyValues = allKeyValues[i].split(":", 2);
                        // The split limit of 2 keeps any further colons in the value: "mode:a:b"
                        // adds "mode" with the value "a:b".
                        intent.putExtra(keyValues[0], keyValues.length > 1 ? keyValues[1] : "");
                    }
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            } else if (messageType.equals("my_ludo_challenges")) {
                Intent intent = new Intent(application, MyChallenges.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }
            else {
                Intent intent = new Intent(application, HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }
        }




    }

    @Override
    public void inAppMessageClicked(OSInAppMessageAction action) {
       // The click name carries the JSON payload; a null name leaves every field unchanged and
       // opens nothing.
       actionClickName = action.clickName;
       preferences = application.getSharedPreferences("tempData", Context.MODE_PRIVATE);
       // Preferences are read again on every click, so a value stored since the last click takes
       // effect.
       isDataAvailable = preferences.getBoolean("isDataAvailable", false);
       matchDetailsPage = preferences.getString("matchDetailsPage", "old");

       if(actionClickName!=null){
           Log.d("OSInApp", actionClickName);
           try {
               // A click name that is not valid JSON only prints a stack trace and opens nothing.
               JSONObject messageObj = new JSONObject(actionClickName);
               // A missing type opens the home screen; a missing URL, id or status stays null. Game
               // name and title default to bgmi.
               messageType = messageObj.optString("type", "");
               webviewUrl = messageObj.optString("webview_url", null);
               matchId = messageObj.optString("match_id", null);
               matchStatus = messageObj.optString("match_status", null);
               gameName = messageObj.optString("game_name", "bgmi");
               gameTitle = messageObj.optString("game_title", "Battlegrounds India");
               intentClass = messageObj.optString("intent_class", "");
               intentData = messageObj.optString("intent_data", "");

               // Runs only after every field above is assigned, since openMessageTarget reads
               // instance state alone.
               openMessageTarget();
           } catch (JSONException e) {
               e.printStackTrace();
           }
       }


    }
}
