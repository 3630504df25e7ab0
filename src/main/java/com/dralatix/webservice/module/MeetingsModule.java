/*
 * Builds the meeting web service requests (fetching, creating, editing, responding to and marking
 * responses read) and parses the create and fetch replies. Each static helper makes an empty
 * module, fills only the fields its request needs through chained setters, and queues it with
 * WebService under a method type. That type then selects a builder in getWebServiceRequestParams
 * and a parser in handleResponse. Fetch replies go to the QuickMeetingFactory stored on the
 * module, while create replies become Meeting records returned to the caller. Every request starts
 * with the user's authentication token, read when the request is built.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.quickmeeting.QuickMeetingFactory;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingsModule extends WebServiceModule {
    
    /**
     * Set only by getMyMeeting and used only when a MEETING_GET reply arrives; the other helpers
     * leave it null.
     */
    private QuickMeetingFactory mMeetingFactory;
    private String mAttendeeId;

    /**
     * Each request reads a different subset of these fields. A field its helper did not set stays
     * null and is sent as null if that request's builder reads it.
     */
    private String mMeetingId;
    private String mTimeStamp;
    private String mTitle;
    private String mStartTime;
    private String mEndTime;
    private String mDescription;
    private String mLocation;
    private String mStatus; 
    /**
     * Must be non-null before a create request is built, because createMeeting(int) iterates it.
     */
    private ArrayList<String> mInviteeIds;
    private String mOwnerId;
    private String mOwnerType;
    private String mMessage;
    private String mResponse;
    private String mFlag;

    public static void getMyMeeting(WebService ws, QuickMeetingFactory meetingFactory, String timeStamp) {
        MeetingsModule md = new MeetingsModule();
            // The factory is attached after the timestamp because its setter ends the chain;
            // without it a MEETING_GET reply would have no handler.
            md.setTimeStamp(timeStamp)
            .setMeetingFactory(meetingFactory);
        
            ws.requestAsynchronously(METHOD_TYPES.MEETING_GET, md, false);
    }
    
    public static void createMeeting(WebService ws, String title, String startTime, String endTime, String description,
            String location, String status, ArrayList<String> inviteeIds, String ownerId, String ownerType) {
        MeetingsModule md = new MeetingsModule();
        md.setTitle(title)
        .setStartTime(startTime)
        .setEndTime(endTime)
        .setDescription(description)
        .setLocation(location)
        .setStatus(status)
        .setInviteeIds(inviteeIds)
        .setOwnerId(ownerId)
        .setOwnerType(ownerType);
        
        ws.requestAsynchronously(METHOD_TYPES.MEETING_CREATE, md, true);
    }

    public static void editMeeting(WebService ws, String meetingId, String status, String ownerId) {
        MeetingsModule md = new MeetingsModule();
        md.setMeetingId(meetingId)
        .setStatus(status)
        .setOwnerId(ownerId);

            ws.requestAsynchronously(METHOD_TYPES.MEETING_EDIT, md, true);

    }
    
    public static void sendMeetingResponse(WebService ws, String response, String message,
            String meetingId, String attendeeId) {
        
        MeetingsModule md = new MeetingsModule();
        md.setResponse(response)
        .setMessage(message)
        .setMeetingId(meetingId)
        .setAttendeeId(attendeeId);
        
        ws.requestAsynchronously(METHOD_TYPES.MEETING_SEND_MEETING_RESPONSE, md, true);
    }
    
    public static void ownerHasReadMeetingResponse(WebService ws, String meetingId, String attendeeId, String flag) {
        MeetingsModule md = new MeetingsModule();
        md.setMeetingId(meetingId)
        .setAttendeeId(attendeeId)
        .setFlag(flag);
        
        ws.requestAsynchronously(METHOD_TYPES.MEETING_OWNER_HAS_READ_MEETING, md, true);
    }
    
    /**
     * Make sure to call a more specific constructor
     */
    private MeetingsModule() { }

    private MeetingsModule (String meetingId){
        mMeetingId = meetingId;
    }

    @Override
    public RequestBundle getWebServiceRequestParams(int method){
        RequestBundle rb = null;
        // Any method not listed is logged and null is returned.
        switch(method){
            case METHOD_TYPES.MEETING_GET:
                rb = getMyMeetings(method);
                break;
            case METHOD_TYPES.MEETING_CREATE:
                rb = createMeeting(method);
                break;
            case METHOD_TYPES.MEETING_EDIT:
                rb = editMeeting(method);
                break;
            case METHOD_TYPES.MEETING_SEND_MEETING_RESPONSE:
                rb = sendMeetingResponse(method);
                break;
            case METHOD_TYPES.MEETING_OWNER_HAS_READ_MEETING:
                rb = ownerHasReadMeetingResponse(method);
                break;
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
                break;
        }
        return rb;
    }

    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int method, JSONObject jResult, Bundle params) throws JSONException {
        ArrayList<? extends ActiveRecord> arrAct = null;
        // Edit, send-response and owner-read replies are not parsed; they fall to default and
        // return null.
        switch(method){
            case METHOD_TYPES.MEETING_CREATE:
                arrAct = handleCreateMeeting(jResult, params);
                break;
            case METHOD_TYPES.MEETING_GET:
                // Delegates the whole reply to the factory and returns null. This relies on the
                // module having been built by getMyMeeting, the only helper that sets the factory.
                mMeetingFactory.handleSuccessGetMyMeetingsResponse(jResult);
                break;
            default:
                break;
        }
        return arrAct;
    }

    /**
     * An absent Meetings object makes getJSONObject throw, and the exception propagates. A failure
     * while constructing Meeting is logged instead, and an empty list is returned. The record is
     * only built here, not saved.
     */
    private ArrayList<? extends ActiveRecord> handleCreateMeeting(JSONObject jResult, Bundle params) throws JSONException {
        ArrayList<Meeting> meetingsList = new ArrayList<Meeting>();
        JSONObject jMeetingData = jResult.getJSONObject("Meetings");
        Meeting meeting;
        try{
            meeting = new Meeting(jMeetingData);
            meetingsList.add(meeting);
        }catch(ClassCastException e){
            QL.with(this).e("Could not cast or commit JSON update:  " + e.getMessage());
        }catch (Exception e) {
            QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());
        }
        return meetingsList;
    }
    
    private RequestBundle getMyMeetings(int method) {
        // Two values: the token and the caller's timestamp, passed unchanged.
        Object [] params = { User.getUserAuthenticationToken(), mTimeStamp};
        RequestBundle rb = new RequestBundle("getMyMeetings", method, "", params);
        return rb;
    }


    /**
     * Copies the invitees into a JSONArray in list order, so ["12", "40"] becomes a two-element
     * array sent as the eighth of nine values, with owner type last.
     */
    private RequestBundle createMeeting(int method){
        JSONArray inviteeIds = new JSONArray();
        for(int i = 0; i < mInviteeIds.size(); i++){
            inviteeIds.put(mInviteeIds.get(i));
        }
        Object [] params = {User.getUserAuthenticationToken(), mTitle, mStartTime, mEndTime, mDescription,
                mLocation, mStatus, inviteeIds, mOwnerType};
        RequestBundle rb = new RequestBundle("createMeeting", method, "", params);
        return rb;
    }

    private RequestBundle editMeeting(int method){
        Object [] params = {User.getUserAuthenticationToken(), mMeetingId, mStatus};
        RequestBundle rb = new RequestBundle("editMeeting", method, "", params);
        return rb;
    }
    
    private RequestBundle sendMeetingResponse(int method){
        // A null or empty message is replaced with an empty string and kept in the field, so the
        // fourth slot always carries a string.
        if(TextUtils.isEmpty(mMessage)){
            mMessage = "";//optional
        }
        Object [] params = {User.getUserAuthenticationToken(), mMeetingId, mResponse, mMessage};
        RequestBundle rb = new RequestBundle("sendMeetingResponse", method, "", params);
        return rb;
    }

    private RequestBundle ownerHasReadMeetingResponse(int method){
        // The order is token, attendee id, then meeting id; swapping them changes which value the
        // service reads as the meeting.
        Object [] params = {User.getUserAuthenticationToken(), mAttendeeId, mMeetingId};
        RequestBundle rb = new RequestBundle("ownerHasReadMeetingResponse", method, "", params);
        return rb;
    }
    
    /**
     * Plain getters; the setters below return this so the static helpers can chain them.
     */
    public String getMeetingId() {
        return mMeetingId;
    }

    public MeetingsModule setMeetingId(String mMeetingId) {
        this.mMeetingId = mMeetingId;
        return this;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }


    public MeetingsModule setTimeStamp(String mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public MeetingsModule setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public MeetingsModule setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
        return this;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public MeetingsModule setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public MeetingsModule setDescription(String mDescription) {
        this.mDescription = mDescription;
        return this;
    }

    public String getLocation() {
        return mLocation;
    }

    public MeetingsModule setLocation(String mLocation) {
        this.mLocation = mLocation;
        return this;
    }

    public String getStatus() {
        return mStatus;
    }

    public MeetingsModule setStatus(String mStatus) {
        this.mStatus = mStatus;
        return this;
    }

    public ArrayList<String> getInviteeIds() {
        return mInviteeIds;
    }

    public MeetingsModule setInviteeIds(ArrayList<String> mInviteeIds) {
        this.mInviteeIds = mInviteeIds;
        return this;
    }

    public String getmOwnerId() {
        return mOwnerId;
    }

    public MeetingsModule setOwnerId(String mOwnerId) {
        this.mOwnerId = mOwnerId;
        return this;
    }

    public String getmOwnerType() {
        return mOwnerType;
    }

    public MeetingsModule setOwnerType(String mOwnerType) {
        this.mOwnerType = mOwnerType;
        return this;
    }
    
    public MeetingsModule setMessage(String message){
        this.mMessage = message;
        return this;
    }
    
    public MeetingsModule setResponse(String response){
        this.mResponse = response;
        return this;
    }
    
    public MeetingsModule setAttendeeId(String attendeeId){
        this.mAttendeeId = attendeeId;
        return this;
    }
    
    public MeetingsModule setFlag(String flag){
        mFlag = flag;
        return this;
    }
    
    /**
     * Unlike the other setters this returns nothing, so no further setter can follow it in a
     * chain.
     */
    public void setMeetingFactory(QuickMeetingFactory meetingFactory){
        mMeetingFactory = meetingFactory;
    }
}
