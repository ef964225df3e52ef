-- The host app's database as this module reads and writes it: plain SQLite DDL, statements end with a semicolon.
-- A database made from it needs PRAGMA user_version 1 (DbHelper's version), or DbHelper.onCreate runs on it.

CREATE TABLE Configuration (
    configcode TEXT,
    configvalue TEXT,
    extraconfigvalue TEXT
);

CREATE TABLE tblSurveys (
    SurveyID INTEGER PRIMARY KEY,
    Survey_Title TEXT,
    SurveyTemplateSql TEXT,
    baseScore INTEGER,
    maxScore INTEGER,
    JavaScript TEXT,
    QuestionFilter TEXT
);

CREATE TABLE tblMedia (
    MediaID INTEGER PRIMARY KEY,
    FileName TEXT,
    IsLocalFile INTEGER,
    URI TEXT,
    Downloaded INTEGER
);

CREATE TABLE tblMediaFiles (
    MediaID INTEGER,
    MediaData BLOB
);

CREATE TABLE tblSurveyQuestions (
    Survey_QID INTEGER PRIMARY KEY,
    SurveyID INTEGER,
    QTitle TEXT,
    QType INTEGER,
    Picklist_Code TEXT,
    CanIgnore INTEGER,
    DependOnQuestionID INTEGER,
    Q_Position INTEGER,
    DefaultSQLValue TEXT,
    QuestionLayout TEXT,
    MediaID INTEGER,
    Is_Active INTEGER,
    invisible INTEGER,
    weight REAL,
    QuestionExtra TEXT
);

CREATE TABLE tblSurveyPicklist (
    SPicklistID INTEGER PRIMARY KEY,
    Picklist_Code TEXT,
    List_Position INTEGER,
    Filter INTEGER,
    Display_Value TEXT,
    Store_Value TEXT,
    other INTEGER,
    answerScore REAL,
    sql TEXT,
    MediaID INTEGER
);

CREATE TABLE tblSurveyRules (
    SurveyRule_ID INTEGER PRIMARY KEY,
    Survey_ID INTEGER,
    Survey_QID INTEGER,
    Description TEXT,
    QID_Iftrue INTEGER,
    QID_Iffalse INTEGER,
    RuleEvaluateOrder INTEGER,
    ConditionsLogicalOperator TEXT
);

CREATE TABLE tblSurveyConditions (
    SurveyCondition_ID INTEGER PRIMARY KEY,
    SurveyRule_ID INTEGER,
    Value1 TEXT,
    Value2 TEXT,
    Operator TEXT,
    EvaluateOrder INTEGER
);

CREATE TABLE tblSurveyDataHeader (
    SurveyData_ID TEXT PRIMARY KEY,
    Survey_ID INTEGER,
    cusid INTEGER,
    slmid INTEGER,
    visitid INTEGER,
    Start_time TEXT,
    End_Time TEXT,
    CreateDate TEXT,
    baseScore INTEGER,
    maxScore INTEGER,
    finalScore REAL
);

CREATE TABLE tblSurveyDataDetail (
    SurveyDataDetail_ID TEXT PRIMARY KEY,
    SurveyData_ID TEXT,
    SurveyQuestion_ID INTEGER,
    Store_Value TEXT,
    SPicklist_ID INTEGER,
    Q_Position INTEGER
);

CREATE TABLE tblDocImages (
    DocImageID INTEGER PRIMARY KEY,
    slmid INTEGER,
    cusid INTEGER,
    visitid INTEGER,
    createdon TEXT,
    DocImage BLOB,
    ImageDescr TEXT,
    DocType INTEGER,
    IsManual INTEGER,
    SLMTaskId INTEGER,
    DocImageFilename TEXT,
    DocImageFilePath NVARCHAR(400),
    DocImageThumbnail TEXT,
    rotationStep TEXT,
    ImageComments TEXT,
    SurveyQuestionID INTEGER,
    DocImageFileUri TEXT,
    LastSentBatch INTEGER,
    Lat REAL,
    Long REAL
);

CREATE TABLE tblSignature (
    signatureID TEXT PRIMARY KEY,
    SignatureImage BLOB
);

CREATE TABLE srPDARange (
    TableName TEXT COLLATE NOCASE,
    IdentityColumn TEXT COLLATE NOCASE,
    PrimeFrom INTEGER,
    PrimeTo INTEGER,
    SecondaryFrom INTEGER,
    SecondaryTo INTEGER,
    CurrentToGive INTEGER
);

CREATE TABLE srDBVersions (
    srDBVersionsID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    SchemaVersion INTEGER,
    DBVersion INTEGER,
    UploadDBVersion INTEGER,
    BlobDBVersion INTEGER,
    LastSync DATETIME,
    InitCompleted INTEGER
);

CREATE TABLE PBUserData (
    slmid INTEGER,
    slmusername TEXT COLLATE NOCASE,
    slmpassword TEXT COLLATE NOCASE,
    lastlogin DATETIME,
    CompanyID INTEGER
);
