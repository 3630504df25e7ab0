-- SnapAppDB: the catalogue of events this app can open (SnapEvents, from getSnapEvents) and the
-- events the user has chosen (MySnapEvents). One file for the whole app, in events/Default/db/;
-- the app copies assets/SnapAppDB.db there when it has no copy.
--
-- Every table has _id, its key column (singular table name + "Id") and qmActive. Columns are
-- named exactly as the server's JSON keys, one column a line, each with a type: ActiveRecord
-- reads the columns from this CREATE text. Dates are 'yyyy-MM-dd'; platforms, languages and
-- locales are JSON arrays; access is Public, Private or Invisible; status is Active, Locked or
-- Inactive.

-- snapEventId holds the event's appID. Events from getSnapEvents are REPLACEd by it.
CREATE TABLE SnapEvents (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    snapEventId TEXT,
    appID TEXT,
    name TEXT,
    description TEXT,
    location TEXT,
    url TEXT,
    thumbnailUrl TEXT,
    startDate TEXT,
    endDate TEXT,
    effectiveDate TEXT,
    expiryDate TEXT,
    timeZone TEXT,
    platforms TEXT,
    languages TEXT,
    locales TEXT,
    access TEXT,
    status TEXT,
    directSelectId TEXT,
    snapAppVersion TEXT,
    qmActive INTEGER DEFAULT 1
);
CREATE UNIQUE INDEX SnapEvents_snapEventId ON SnapEvents (snapEventId);

-- mySnapEventId holds the event's appID, one row per chosen event.
CREATE TABLE MySnapEvents (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    mySnapEventId TEXT,
    appID TEXT,
    name TEXT,
    description TEXT,
    location TEXT,
    url TEXT,
    thumbnailUrl TEXT,
    startDate TEXT,
    endDate TEXT,
    effectiveDate TEXT,
    expiryDate TEXT,
    timeZone TEXT,
    platforms TEXT,
    languages TEXT,
    locales TEXT,
    access TEXT,
    status TEXT,
    directSelectId TEXT,
    snapAppVersion TEXT,
    pushRegistered INTEGER,
    qmActive INTEGER DEFAULT 1
);
CREATE UNIQUE INDEX MySnapEvents_mySnapEventId ON MySnapEvents (mySnapEventId);
