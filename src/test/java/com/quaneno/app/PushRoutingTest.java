/*
 * Drives push-notification taps and in-app message clicks through the handlers MyApplication
 * registered with OneSignal, then checks which activity each one started and with which extras.
 * tap fills an OSNotificationOpenResult field by field, and click builds an OSInAppMessageAction
 * through its non-public JSON constructor. Both fetch the handler by reflection from OneSignal's
 * current init builder through registered, call it, and take the next started activity from
 * Robolectric's shadow of the application. opens and has then check the component, the new-task
 * flag and string extras. Every test signs in first except the last, which checks the signed-out
 * route.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.onesignal.OSInAppMessageAction;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Push-notification taps and in-app message clicks. Messages can't arrive here, so each test
 * calls the handler MyApplication registered with OneSignal, with the SDK's own result classes built as
 * the SDK builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    @Test
    public void tappedNotificationOpensWhatItsDataNames() throws Exception {
        // This user's settings send match_details to MatchDetails; the next test signs in a user
        // whose settings send the same data to TournamentDetails.
        TestSupport.signIn("nisha", "nisha@123");
        opens(HomeScreen.class, tap(data("normal"), null));
        opens(Transactions.class, tap(data("wallet_txn"), null));
        // match_id keeps its key in the started intent, while match_status arrives under
        // matchStatus.
        has(opens(MatchDetails.class, tap(data("match_details", "match_id", "7", "match_status", "upcoming"), null)),
                "match_id", "7", "matchStatus", "upcoming");
        has(opens(IndividualGameMatches.class, tap(data("game_screen", "game_name", "freefire", "game_title", "Free Fire"), null)),
                "game_name", "freefire", "game_title", "Free Fire");
        // Three keys are renamed on the way, for example challenge_room_id to challengeRoomID; the
        // plus sign in the name arrives unchanged, and opponent_name is sent but not checked.
        has(opens(JoinLudoChallenge.class, tap(data("ludo_challenge", "challenge_type", "accept", "challenge_id", "1",
                "challenge_room_id", "04512345", "challenge_by_name", "Priya+LK", "opponent_name", ""), null)),
                "challengeCreateOrAccept", "accept", "challenge_id", "1", "challengeRoomID", "04512345", "challengeByIGN", "Priya+LK");
        opens(ScratchCards.class, tap(data("scratchcard"), null));
        opens(MyReferrals.class, tap(data("refer_earn"), null));
        // intent_class names the activity by simple name here, and intent_data is split at commas
        // into key:value pieces. The url piece keeps everything after its first colon, so the
        // scheme's colon stays in the value. The bare piece tab becomes an extra with an empty
        // value.
        has(opens(IndividualGameMatches.class, tap(data("intent", "intent_class", "IndividualGameMatches",
                "intent_data", "game_name:bid2win,game_title:Bid & Win,url:https://gameportal.example/bid,tab"), null)),
                "game_name", "bid2win", "game_title", "Bid & Win", "url", "https://gameportal.example/bid", "tab", "");
    }

    @Test
    public void matchOpensTournamentDetailsWhenTheSettingsSayNew() throws Exception {
        TestSupport.signIn("varun", "varun@123");
        // Only match_id is checked, because this route does not pass the status on.
        has(opens(TournamentDetails.class, tap(data("match_details", "match_id", "7", "match_status", "upcoming"), null)), "match_id", "7");
    }

    @Test
    public void actionButtonsActAndLaterTapsStillOpenTheirScreens() throws Exception {
        TestSupport.signIn("nisha", "nisha@123");
        // Ludo King isn't installed here: the button says so and opens its store page.
        Intent store = tap(data("my_ludo_challenges"), "launch-ludo-king");
        // The button's handling reports the missing app in a toast before starting anything.
        assertEquals("Ludo King is not installed", ShadowToast.getTextOfLatestToast());
        // The started intent is a store page and not an app screen, so opens is not used on it.
        assertEquals("https://play.google.com/store/apps/details?id=com.ludo.king", store.getDataString());
        // Any other button opens the notification's screen, and a plain tap after a button tap still opens its own.
        opens(MyChallenges.class, tap(data("my_ludo_challenges"), "open"));
        // Shows that handling a button leaves nothing behind that redirects a later plain tap.
        opens(ScratchCards.class, tap(data("scratchcard"), null));
    }

    @Test
    public void notificationWithoutDataOpensHomeNotTheLastOnesScreen() throws Exception {
        TestSupport.signIn("nisha", "nisha@123");
        // Starts a non-home route first, so the next tap would show it if the handler reused the
        // previous notification's type.
        opens(Transactions.class, tap(data("wallet_txn"), null));
        // With null additional data, the payload has no type at all.
        opens(HomeScreen.class, tap(null, null));
    }

    @Test
    public void clickedInAppMessageOpensWhatItsJsonNames() throws Exception {
        TestSupport.signIn("nisha", "nisha@123");
        opens(HomeScreen.class, click(data("normal")));
        // The webview route opens HomeScreen and passes webview_url under the key url.
        has(opens(HomeScreen.class, click(data("webview", "webview_url", "https://gameportal.example/quiz.php"))),
                "url", "https://gameportal.example/quiz.php");
        opens(Transactions.class, click(data("wallet_txn")));
        has(opens(MatchDetails.class, click(data("match_details", "match_id", "3", "match_status", "upcoming"))), "match_id", "3");
        // match_result passes match_id on as matchID, and bid2win_details, next, passes it as
        // bid_id.
        has(opens(MatchResult.class, click(data("match_result", "match_id", "6"))), "matchID", "6");
        has(opens(BidDetails.class, click(data("bid2win_details", "match_id", "2"))), "bid_id", "2");
        // With no other data, these two types open the game list with fixed extras: result_screen
        // yes here, and a default game_name on the next line.
        has(opens(IndividualGameMatches.class, click(data("bid2win_result"))), "game_name", "bid2win", "result_screen", "yes");
        has(opens(IndividualGameMatches.class, click(data("game_screen"))), "game_name", "bgmi");
        opens(ScratchCards.class, click(data("scratchcard")));
        opens(MyReferrals.class, click(data("refer_earn")));
        // A fully qualified intent_class is accepted too, as well as the simple name used in the
        // tap test.
        has(opens(MyMatches.class, click(data("intent", "intent_class", "com.quaneno.app.MyMatches", "intent_data", "game_name:freefire,url:https://gameportal.example/quiz.php,tab"))),
                "game_name", "freefire", "url", "https://gameportal.example/quiz.php", "tab", "");
        // An unknown type, and JSON with no type, both fall back to HomeScreen.
        opens(HomeScreen.class, click(data("no_such_screen")));
        opens(HomeScreen.class, click(new JSONObject().put("match_id", "3")));
    }

    @Test
    public void clickNameThatIsNotJsonOrAnUnknownClassOpensNothing() throws Exception {
        TestSupport.signIn("nisha", "nisha@123");
        // Calls the handler directly, since click would only return the first started activity;
        // reading the queue once afterwards checks both calls started nothing.
        inAppHandler().inAppMessageClicked(action("Open the app"));
        inAppHandler().inAppMessageClicked(action(data("intent", "intent_class", "NoSuchScreen").toString()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void beforeSignInEveryTapAndClickOpensFirstScreen() throws Exception {
        // assertEquals on the whole flag set proves these two are the only flags set when the user
        // is signed out.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opens(FirstScreen.class, tap(data("wallet_txn"), null)).getFlags());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opens(FirstScreen.class, click(data("scratchcard"))).getFlags());
    }

    /** Checks the started intent names the screen, in a new task (the handlers start from the Application). */
    private static Intent opens(Class<?> screen, Intent started) {
        // An explicit component is required, and a null intent (nothing started) fails here with a
        // NullPointerException rather than an assertion message.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The handlers start activities from the Application context, where Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    /** Checks the intent's string extras: key, value pairs. */
    private static void has(Intent intent, String... pairs) {
        // pairs must have an even length, or pairs[i + 1] overruns; the key doubles as the failure
        // message, and a missing extra reads as null.
        for (int i = 0; i < pairs.length; i += 2) assertEquals(pairs[i], pairs[i + 1], intent.getStringExtra(pairs[i]));
    }

    /** A notification's additional data: its type, then key, value pairs. */
    static JSONObject data(String type, String... pairs) throws Exception {
        JSONObject data = new JSONObject().put("type", type);
        // Same even-length rule as has; every value is stored as a string.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    /**
     * Taps a notification (actionId null) or one of its buttons, as the SDK reports it to the registered
     * handler, and returns the activity that the tap started.
     */
    static Intent tap(JSONObject data, String actionId) throws Exception {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.notificationID = "standin-1";
        payload.title = "Season 2";
        payload.body = "Registrations are open.";
        payload.largeIcon = "https://api.example/img/season-2.png";
        // Only additionalData varies between taps; the other payload fields just make it look like
        // a shown notification.
        payload.additionalData = data;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = payload;
        result.notification.shown = true;
        result.notification.displayType = OSNotification.DisplayType.Notification;
        result.action = new OSNotificationAction();
        result.action.actionID = actionId;
        // A body tap is reported as Opened with no action id, and a button tap as ActionTaken with
        // its id, so the handler can tell them apart.
        result.action.type = actionId == null ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken;
        OneSignal.NotificationOpenedHandler handler = (OneSignal.NotificationOpenedHandler) registered("mNotificationOpenedHandler");
        // Confirms the app's own handler class is the one registered, so the test is not
        // exercising another handler.
        assertTrue(handler instanceof MyNotificationHandler);
        handler.notificationOpened(result);
        // Robolectric removes the intent it returns from its queue, so each call sees only what
        // this tap started, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks an in-app message action whose click name is the JSON, and returns the activity it started. */
    static Intent click(JSONObject clickName) throws Exception {
        // The whole JSON travels as the click name string, which the handler has to parse back.
        inAppHandler().inAppMessageClicked(action(clickName.toString()));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static OneSignal.InAppMessageClickHandler inAppHandler() throws Exception {
        OneSignal.InAppMessageClickHandler handler = (OneSignal.InAppMessageClickHandler) registered("mInAppMessageClickHandler");
        assertTrue(handler instanceof InAppMessageHandler);
        return handler;
    }

    /** The action as the SDK makes it from the message's click JSON. */
    private static OSInAppMessageAction action(String clickName) throws Exception {
        // The constructor taking the click JSON is not public, so it is opened by reflection.
        Constructor<OSInAppMessageAction> make = OSInAppMessageAction.class.getDeclaredConstructor(JSONObject.class);
        make.setAccessible(true);
        // The SDK reads id, name and close from this JSON; name becomes the click name the handler
        // receives.
        return make.newInstance(new JSONObject().put("id", "click-1").put("name", clickName).put("close", true));
    }

    /** A handler MyApplication registered: OneSignal keeps them in its current init builder. */
    private static Object registered(String field) throws Exception {
        Field f = OneSignal.Builder.class.getDeclaredField(field);
        f.setAccessible(true);
        // The handlers live in private fields of OneSignal.Builder. If the SDK renames a field,
        // getDeclaredField throws NoSuchFieldException and every tap or click test fails.
        return f.get(OneSignal.getCurrentOrNewInitBuilder());
    }
}
