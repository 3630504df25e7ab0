/*
 * Builds and parses the game-related web service calls: submitting a game action, fetching the
 * leaderboard and searching it. Each static helper creates a module holding only the values its
 * request needs and hands it to WebService.requestAsynchronously with a method type. That same
 * method type later comes back into getWebServiceRequestParams to build the positional
 * RequestBundle, and into handleResponse to parse the reply. Parsed scalar results are written
 * into the supplied Bundle, while leaderboard rows are returned as a list of records. The two
 * static maps relate game activity keys to display names and, for some of those keys, to activity
 * classes.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.conference.event.myschedule.MyScheduleActivity;
import com.dralatix.conference.gallery.GalleryActivity;
import com.dralatix.conference.message.MessageCenterActivity;
import com.dralatix.conference.mynotes.MyNotesWithHeadersActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.LeaderboardAttendee;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.twitter.TwitterFragmentActivity;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameModule extends WebServiceModule {
    
    /**
     * Set only by the two-argument constructor and read only when building the submit request, so
     * they stay null in leaderboard modules.
     */
    private String mGameActivityId;
    private String mGameCode;
    
    /**
     * Set only by the one-argument constructor and sent in the third slot of the search request;
     * null in every other module.
     */
    private String mSearchCriteria;
    
    //used to determine which activity should be returned by name
    public final static HashMap <String,String> GAME_ACTIVITY_COMPONENT_NAME_MAP = new HashMap<String,String>(){
        {
            put ( "checkIn", "QR Zone" ) ; 
            put ( "tweet","Twitter" );
            put ( "photo", "Gallery" );
            put ( "mySchedule", "My Schedule" );
            put ( "myBriefcase", "MyDocuments" );
            put ( "myExhibitor", "MyExhibitors" ); 
            put ( "survey", "Surveys"); 
            put ( "quiz", "Quiz" ); 
            put ( "message", "Messaging" );
            put ( "myNote", "My Notes" );
        }
    };
    
    /**
     * Its five keys also appear in the name map, which has ten; looking up a key such as checkIn,
     * quiz or survey here returns null, so callers must handle a missing class.
     */
    public final static HashMap <String,Class> GAME_ACTIVITY_COMPONENT_CLASS_MAP = new HashMap<String,Class>(){
        {
            put ( "tweet",TwitterFragmentActivity.class );
            put ( "photo", GalleryActivity.class );
            put ( "mySchedule", MyScheduleActivity.class );
            put ( "message", MessageCenterActivity.class );
            put ( "myNote", MyNotesWithHeadersActivity.class );
        }
    };
    
    /**
     * The ids 336, 337 and 338 must match the cases in getWebServiceRequestParams and
     * handleResponse. The game activity id goes out in the slot before the game code.
     */
    public static void submitGameAction(WebService ws, String gameActivityId, String gameCode, String failMessage){
        GameModule md = new GameModule(gameActivityId, gameCode);
        ws.requestAsynchronously(METHOD_TYPES.GAME_SUBMIT, md, true, failMessage);
    }
    
    /**
     * Uses the no-argument constructor because the leaderboard request reads only the current user
     * and locale, not any field of this module.
     */
    public static void getGameLeaderboard(WebService ws){
        ws.requestAsynchronously(METHOD_TYPES.GET_LEADERBOARD, new GameModule(), false);
    }
    
    /**
     * The query text is stored unchanged and placed in the third request slot by
     * getSearchLeaderboardParams.
     */
    public static void searchGameLeaderboard(WebService ws, String queryApiText){
        GameModule md = new GameModule(queryApiText);
        ws.requestAsynchronously(METHOD_TYPES.SEARCH_LEADERBOARD, md, false);
    }
    
    /**
     * Make sure to call a more specific constructor
     */
    private GameModule() { }
    
    private GameModule(String searchCriteria){
        mSearchCriteria = searchCriteria;
    }

    private GameModule(String gameActivityId, String gameCode) {
        mGameActivityId = gameActivityId;
        mGameCode = gameCode;
    }

    @Override
    public RequestBundle getWebServiceRequestParams(int method){
        RequestBundle rb = null;
        // An unknown method is logged and null is returned, so the caller gets no request to send.
        switch(method){
            case METHOD_TYPES.GAME_SUBMIT:
                rb = getGameSubmitParams(method);
                break;
            case METHOD_TYPES.GET_LEADERBOARD:
                rb = getGameLeaderboardParams(method);
                break;
            case METHOD_TYPES.SEARCH_LEADERBOARD:
                rb = getSearchLeaderboardParams(method);
                break;
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
                break;
        }
        return rb;
    }
    
    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int method, JSONObject jResult, Bundle params) throws JSONException{
        ArrayList<? extends ActiveRecord> arrAct = null;
        // Leaderboard and search replies share one parser because both carry myScore, myRank and a
        // leaderboard array; only these return records, so arrAct stays null for submits.
        switch(method){
            case METHOD_TYPES.GAME_SUBMIT:
                handleGameSubmitResponses(jResult, params);
                break;
            case METHOD_TYPES.GET_LEADERBOARD:
            case METHOD_TYPES.SEARCH_LEADERBOARD:
                arrAct = handleGetLeaderboardResponse(jResult, params);
                break;
            // An unrecognised method is parsed as a submit reply rather than ignored, so its
            // Bundle still receives the two game response keys.
            default:
                handleGameSubmitResponses(jResult, params);
                break;
        }
        return arrAct;
    }

    /**
     * Both keys are always written, even when parsing fails. If text is absent, neither value is
     * read and both stay empty strings; if only headerNote is absent, text is kept.
     * get("text").toString() accepts any JSON type, so a numeric 5 becomes "5".
     */
    private void handleGameSubmitResponses(JSONObject jResult, Bundle params) throws JSONException{
        String text = "";
        String headerNote = "";
        try{
            text = jResult.get("text").toString();
            headerNote = jResult.getString("headerNote").toString();
        }catch(JSONException e){
            QL.with(this).e("Parsing Game Submit JSON", e);
        }
        params.putString("gameResponseText", text );
        params.putString("gameResponseHeaderText", headerNote );
    }

    /**
     * getString("myScore") and getJSONArray throw when those keys are absent, failing the whole
     * parse, whereas an absent myRank falls back through optString without throwing. Rows keep the
     * server's order, so a leaderboard of three objects yields a three-element list.
     */
    private ArrayList<? extends ActiveRecord> handleGetLeaderboardResponse(JSONObject jResult, Bundle params) throws JSONException {
        ArrayList<LeaderboardAttendee> attendeesList = new ArrayList<LeaderboardAttendee>();
        String myScore = jResult.getString("myScore");
        JSONArray jsonArray = jResult.getJSONArray("leaderboard");
        for(int i=0; i<jsonArray.length(); i++){
            JSONObject attendeeScore = jsonArray.getJSONObject(i);
            LeaderboardAttendee attendee = LeaderboardAttendee.createLeaderboardAttendee(attendeeScore);
            attendeesList.add(attendee);
        }
        // Score and rank are stored only after every row has parsed, so a bad row leaves params
        // untouched.
        params.putString("gameMyScore", myScore);
        params.putString("gameMyRank", jResult.optString("myRank"));
        return attendeesList;
    }
    
    private RequestBundle getGameSubmitParams(int method){
        // The values for "gameSubmit" are positional: token, attendee id, game activity id, game
        // code, locale, then an empty trailing value. Reordering changes what the service receives
        // in each slot.
        Object [] params = {User.getUserAuthenticationToken(), User.getUserAttendeeId(), mGameActivityId, mGameCode, MySnapEvent.getCurrentSnapEventSelectedLocale(), ""};
        RequestBundle rb = new RequestBundle("gameSubmit", method, "", params);
        return rb;
    }
    
    /**
     * Five slots, with two empty placeholders where the search request carries its criteria; a
     * leaderboard call sends {token, attendeeId, "", "", locale}.
     */
    private RequestBundle getGameLeaderboardParams(int method) {
        Object [] params = {User.getUserAuthenticationToken(), User.getUserAttendeeId(), "", "", MySnapEvent.getCurrentSnapEventSelectedLocale()};
        RequestBundle rb = new RequestBundle("getGameLeaderboard", method, "", params);
        return rb;
    }
    
    private RequestBundle getSearchLeaderboardParams(int method) {
        // Same layout as the leaderboard request, with the criteria in the third slot; a query
        // "ann" gives {token, attendeeId, "ann", "", locale}.
        Object [] params = {User.getUserAuthenticationToken(), User.getUserAttendeeId(), mSearchCriteria, "", MySnapEvent.getCurrentSnapEventSelectedLocale()};
        RequestBundle rb = new RequestBundle("searchGameLeaderboard", method, "", params);
        return rb;
    }

    /**
     * Conversion with valueOf needs an exact, case-sensitive constant name. Several constants
     * resemble the map keys above, but neither map uses this enum.
     */
    public static enum GAME_ACTIVITY_ACTION_CODE{
        checkCode,
        tweets,
        photo,
        mySchedule,
        myBriefcase,
        myExhibitor,
        message,
        myNote,
        quiz,
        allSurvey,
        checkIn,
        survey,
        contact,
        twitter,
        flash,
        speakout,
        note,
        sessionQA,
        login,
        myDocument,
        poll,
        question,
        exhibitorCheckIn
    }

}
