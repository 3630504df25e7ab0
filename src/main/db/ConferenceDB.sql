-- ConferenceDB: the content of an event (sessions, people, exhibitors, documents, maps,
-- surveys, ...). The app copies assets/ConferenceDB.db into the event folder when it has no copy;
-- an event's own copy arrives in its downloaded package and is kept current by the delta updates
-- (rows upserted by their key column).
--
-- Every table has _id (the local row id lists and details screens use), its key column
-- (singular table name + "Id") and qmActive (0 = deleted). Columns are named exactly as the
-- server's JSON keys, one column a line, each with a type: ActiveRecord reads the columns from
-- this CREATE text.

CREATE TABLE ActivityFeed (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    activityFeedId TEXT,
    entityTableName TEXT,
    entityId TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Announcements (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    announcementId TEXT,
    title TEXT,
    description TEXT,
    announcementImageUrl TEXT,
    themeType TEXT,
    scheduledDate TEXT,
    scheduledTime TEXT,
    scheduledEndDate TEXT,
    sortOrder INTEGER,
    userTargeting TEXT,
    postLater TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE AnnouncementTargetings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    announcementTargetingId TEXT,
    announcementId TEXT,
    field TEXT,
    condition TEXT,
    value TEXT,
    operation TEXT,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Articles (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    articleId TEXT,
    title TEXT,
    link TEXT,
    pubDate TEXT,
    description TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Attendees (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    attendeeId TEXT,
    sortOrder INTEGER,
    salutation TEXT,
    firstName TEXT,
    lastName TEXT,
    title TEXT,
    company TEXT,
    category TEXT,
    email TEXT,
    phone TEXT,
    website TEXT,
    address TEXT,
    city TEXT,
    state TEXT,
    zipCode TEXT,
    country TEXT,
    bio TEXT,
    description TEXT,
    allowEmail INTEGER,
    allowPhone INTEGER,
    allowMessage INTEGER,
    publish INTEGER,
    smallImageUrl TEXT,
    mediumImageUrl TEXT,
    largeImageUrl TEXT,
    exchangeNumber TEXT,
    pinId TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE AttendeeEventLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    attendeeEventLinkId TEXT,
    attendeeId TEXT,
    eventId TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE BannerAds (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    bannerAdId TEXT,
    title TEXT,
    link TEXT,
    imageUrl TEXT,
    bannerType TEXT,
    rotateInterval INTEGER,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Documents (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    documentId TEXT,
    eventId TEXT,
    title TEXT,
    description TEXT,
    documentUrl TEXT,
    categoryType TEXT,
    categoryTypeOrder INTEGER,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- eventDate is 'yyyy-MM-dd', startTime and endTime 'HH:mm:ss'.
CREATE TABLE Events (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventId TEXT,
    title TEXT,
    description TEXT,
    eventDate TEXT,
    startTime TEXT,
    endTime TEXT,
    location TEXT,
    allowSessionQA INTEGER,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE EventSpeakerLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventSpeakerLinkId TEXT,
    eventId TEXT,
    speakerId TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE EventTrackLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventTrackLinkId TEXT,
    eventId TEXT,
    trackId TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE EventVenueLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventVenueLinkId TEXT,
    eventId TEXT,
    venueId TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Exhibitors (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    exhibitorId TEXT,
    company TEXT,
    boothNumber TEXT,
    category TEXT,
    categoryOrder INTEGER,
    sortOrder INTEGER,
    description TEXT,
    url TEXT,
    imageUrl TEXT,
    email TEXT,
    phone TEXT,
    address TEXT,
    city TEXT,
    state TEXT,
    zipCode TEXT,
    country TEXT,
    location TEXT,
    mainContactFirstName TEXT,
    mainContactLastName TEXT,
    mainContactTitle TEXT,
    mainContactEmail TEXT,
    mainContactPhone TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE ExhibitorDocumentLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    exhibitorDocumentLinkId TEXT,
    exhibitorId TEXT,
    documentId TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE ExhibitorTrackLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    exhibitorTrackLinkId TEXT,
    exhibitorId TEXT,
    trackId TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Gallerys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    galleryId TEXT,
    title TEXT,
    description TEXT,
    smallImageUrl TEXT,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- actionCode is a GameModule.GAME_ACTIVITY_ACTION_CODE name.
CREATE TABLE GameActivitys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gameActivityId TEXT,
    actionCode TEXT,
    referenceValue TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE GameInstructions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gameInstructionId TEXT,
    gameInstruction TEXT,
    title TEXT,
    content TEXT,
    icon TEXT,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE GameSurveyLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gameSurveyLinkId TEXT,
    surveySessionId TEXT,
    gameActivityId TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE GameTexts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gameTextId TEXT,
    gameTextKey TEXT,
    gameText TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE InfoBooths (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    infoBoothId TEXT,
    title TEXT,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- tableReference is the object name of the record the landmark marks (Exhibitor, Sponsor,
-- InfoBooth, Events) and tableId its id.
CREATE TABLE Landmarks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    landmarkId TEXT,
    mapId TEXT,
    tableId TEXT,
    tableReference TEXT,
    name TEXT,
    description TEXT,
    type TEXT,
    x INTEGER,
    y INTEGER,
    radius INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- Entries of the game leaderboard as getGameLeaderboard returns them.
CREATE TABLE LeaderboardAttendees (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    leaderboardAttendeeId TEXT,
    firstName TEXT,
    lastName TEXT,
    rank INTEGER,
    totalGameScore INTEGER,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Literals (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    literalId TEXT,
    literalKey TEXT,
    DefaultStr TEXT,
    AndroidStr TEXT,
    iPhoneStr TEXT,
    BlackBerryStr TEXT,
    WebSiteStr TEXT,
    WP7Str TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE LivePolls (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    livePollId TEXT,
    eventId TEXT,
    sessionId TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Maps (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    mapId TEXT,
    name TEXT,
    description TEXT,
    imageURL TEXT,
    qmActive INTEGER DEFAULT 1
);

-- modifiedTime is 'yyyy-MM-dd HH:mm:ss'.
CREATE TABLE Photos (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    photoId TEXT,
    galleryId TEXT,
    comment TEXT,
    smallImageUrl TEXT,
    mediumImageUrl TEXT,
    largeImageUrl TEXT,
    modifiedTime TEXT,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Speakers (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    speakerId TEXT,
    firstName TEXT,
    lastName TEXT,
    title TEXT,
    company TEXT,
    description TEXT,
    email TEXT,
    phone TEXT,
    location TEXT,
    smallImageUrl TEXT,
    mediumImageUrl TEXT,
    largeImageUrl TEXT,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- A general SpeakOut has no objectId; sentTime is in seconds.
CREATE TABLE SpeakOuts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    speakOutId TEXT,
    attendeeId TEXT,
    content TEXT,
    sentTime INTEGER,
    objectId TEXT,
    objectType TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Sponsors (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    sponsorId TEXT,
    company TEXT,
    description TEXT,
    url TEXT,
    imageUrl TEXT,
    sponsorType TEXT,
    sponsorTypeOrder INTEGER,
    sortOrder INTEGER,
    contactFirstName TEXT,
    contactLastName TEXT,
    contactTitle TEXT,
    contactEmail TEXT,
    contactPhone TEXT,
    contactStreet TEXT,
    contactCity TEXT,
    contactState TEXT,
    contactPostalCode TEXT,
    contactCountry TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE SurveyAnswers (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyAnswerId TEXT,
    title TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE SurveyAnswersQuestions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyAnswersQuestionId TEXT,
    surveyAnswerId TEXT,
    surveyQuestionId TEXT,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- type is OPEN_ENDED, RADIO_BUTTONS or CHECK_BOXES.
CREATE TABLE SurveyQuestions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyQuestionId TEXT,
    question TEXT,
    type TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE SurveyQuestionsSurveys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyQuestionsSurveyId TEXT,
    surveyId TEXT,
    surveyQuestionId TEXT,
    sortOrder INTEGER,
    required INTEGER,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Surveys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyId TEXT,
    title TEXT,
    isPoll INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- A survey offered in a time window, for an event or (empty eventId) for everyone; startTime
-- and endTime are 'yyyy-MM-dd HH:mm:ss'.
CREATE TABLE SurveySessions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveySessionId TEXT,
    surveyTemplateEventLinkId TEXT,
    surveyId TEXT,
    eventId TEXT,
    startTime TEXT,
    endTime TEXT,
    url TEXT,
    publish INTEGER,
    multipleSubmission INTEGER,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Tracks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    trackId TEXT,
    title TEXT,
    description TEXT,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- The texts of the user interface in the event's language, keyed by the names in
-- localization.L.
CREATE TABLE UiStrings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uiStringId TEXT,
    key TEXT,
    value TEXT,
    qmActive INTEGER DEFAULT 1
);

CREATE TABLE Venues (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    venueId TEXT,
    name TEXT,
    description TEXT,
    address TEXT,
    city TEXT,
    state TEXT,
    zip TEXT,
    country TEXT,
    phone TEXT,
    website TEXT,
    latitude REAL,
    longitude REAL,
    mapFileUrl TEXT,
    qmActive INTEGER DEFAULT 1
);

-- duration is in seconds; AndroidUrl is the address played on Android.
CREATE TABLE Videos (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    videoId TEXT,
    title TEXT,
    duration INTEGER,
    imageUrl TEXT,
    AndroidUrl TEXT,
    qmActive INTEGER DEFAULT 1
);
