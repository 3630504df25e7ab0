-- UserInfoDB: the user's own data for an event: schedule, meetings, messages, notes,
-- favourites, scanned contacts and leads, exhibitor check-ins, completed surveys and polls, and
-- the times of the last updates from the server. The app copies assets/UserInfoDB.db into the
-- event folder when it has no copy.
--
-- Every table has _id, its key column (singular table name + "Id") and qmActive (0 = deleted;
-- rows the app saves without it count as active). Columns are named exactly as the server's JSON
-- keys, one column a line, each with a type: ActiveRecord reads the columns from this CREATE text.

CREATE TABLE AttendeeMeetingLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    attendeeMeetingLinkId TEXT,
    meetingId TEXT,
    attendeeId TEXT,
    status TEXT,
    ownerHasViewedResponse INTEGER,
    response TEXT,
    qmActive INTEGER DEFAULT 1
);

-- state is a SurveySession.SURVEY_STATE name (none, pending, sent).
CREATE TABLE CompletedPolls (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    completedPollId TEXT,
    surveySessionId TEXT,
    surveyQuestionId TEXT,
    attendeeId TEXT,
    state TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE CompletedSurveys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    completedSurveyId TEXT,
    surveySessionId TEXT,
    attendeeId TEXT,
    state TEXT,
    qmActive INTEGER DEFAULT 1
);

-- The vintage of the last delta update of ConferenceDB, one row per event and locale
-- (Context = app id + locale). Database.setLastServerUpdate REPLACEs the row of its Context.
CREATE TABLE LastServerUpdate (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    LastServerUpdate INTEGER,
    Context TEXT,
    qmActive INTEGER DEFAULT 1
);
CREATE UNIQUE INDEX LastServerUpdate_Context ON LastServerUpdate (Context);

-- The package time of the event's application.xml, one row per event.
-- Database.setLastProjectModTime REPLACEs the row of its appId.
CREATE TABLE LastProjectModTime (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    lastProjectModTime INTEGER,
    appId TEXT,
    qmActive INTEGER DEFAULT 1
);
CREATE UNIQUE INDEX LastProjectModTime_appId ON LastProjectModTime (appId);

-- The server time up to which one kind of the user's data (type, e.g. messaging) has been
-- fetched, one row per event, attendee and type.
CREATE TABLE LastServerUpdates (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    lastServerUpdateId TEXT,
    appId TEXT,
    attendeeId TEXT,
    type TEXT,
    lastServerUpdateTimestamp INTEGER,
    qmActive INTEGER DEFAULT 1
);
CREATE UNIQUE INDEX LastServerUpdates_appId_attendeeId_type ON LastServerUpdates (appId, attendeeId, type);

-- meetingDate is 'yyyy-MM-dd', startTime and endTime 'HH:mm:ss'; status is Activated or
-- Cancelled.
CREATE TABLE Meetings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    meetingId TEXT,
    attendeeId TEXT,
    ownerId TEXT,
    ownerType TEXT,
    title TEXT,
    description TEXT,
    location TEXT,
    meetingDate TEXT,
    startTime TEXT,
    endTime TEXT,
    status TEXT,
    sortOrder INTEGER,
    additional1 TEXT,
    qmActive INTEGER DEFAULT 1
);

-- A message appears once in each folder it is in (folderType Inbox or Sent): the messages
-- received from getMessages are REPLACEd by messageId and folderType.
CREATE TABLE Messages (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    messageId TEXT,
    folderType TEXT,
    senderId TEXT,
    senderName TEXT,
    recipientId TEXT,
    recipientName TEXT,
    subject TEXT,
    body TEXT,
    sentTime INTEGER,
    isRead INTEGER,
    isMassMessage INTEGER,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);
CREATE UNIQUE INDEX Messages_messageId_folderType ON Messages (messageId, folderType);

CREATE TABLE MyExhibitorCheckIns (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myExhibitorCheckinId TEXT,
    exhibitorId TEXT,
    attendeeId TEXT,
    qmActive INTEGER DEFAULT 1
);

-- objectType is the object name of the favourite record (Exhibitor, Document, Attendee);
-- attendeeId is the user's.
CREATE TABLE MyFavourites (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myFavouriteId TEXT,
    objectId TEXT,
    objectType TEXT,
    attendeeId TEXT,
    qmActive INTEGER DEFAULT 1
);

-- objectType is a MyNote.FROM_TYPE name; time is in seconds.
CREATE TABLE MyNotes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myNoteId TEXT,
    note TEXT,
    time INTEGER,
    objectId TEXT,
    objectType TEXT,
    attendeeId TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Attendees the user has scanned or exchanged cards with: objectType contact or lead, objectId
-- the other attendee, attendeeId the user.
CREATE TABLE MyScannedObjects (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myScannedObjectId TEXT,
    objectId TEXT,
    objectType TEXT,
    attendeeId TEXT,
    qmActive INTEGER DEFAULT 1
);

-- The user's schedule: events (objectType Event, objectId the eventId), meetings and own
-- items; date is 'yyyy-MM-dd', startTime and endTime 'HH:mm:ss'.
CREATE TABLE MySchedules (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myScheduleId TEXT,
    objectId TEXT,
    objectType TEXT,
    attendeeId TEXT,
    title TEXT,
    date TEXT,
    startTime TEXT,
    endTime TEXT,
    userAdded INTEGER,
    createdBy TEXT,
    qmActive INTEGER DEFAULT 1
);
