/*
 * Defines the Room database behind the app's local storage: a fixed schema of 11 tables, the
 * checks that an opened file still matches it, and lazily created DAO objects for reading and
 * writing those tables. createOpenHelper hands RoomOpenHelper a delegate that creates, drops,
 * validates and prepares the tables each time the file is opened. createInvalidationTracker and
 * clearAllTables use the same 11 table names again, so any table change has to be repeated in
 * every one of these places. The DAO getters each build their instance on first use and cache it
 * in a volatile field shared by all threads. Room calls createOpenHelper and
 * createInvalidationTracker on its own; callers only use the DAO getters and clearAllTables.
 */
package com.elvafen.remotecontrol.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.elvafen.remotecontrol.database.dao.AppConfigDao;
import com.elvafen.remotecontrol.database.dao.AppConfigDaoImpl;
import com.elvafen.remotecontrol.database.dao.FacilityDao;
import com.elvafen.remotecontrol.database.dao.FacilityDaoImpl;
import com.elvafen.remotecontrol.database.dao.FacilityModuleDao;
import com.elvafen.remotecontrol.database.dao.FacilityModuleDaoImpl;
import com.elvafen.remotecontrol.database.dao.HvacMessageDao;
import com.elvafen.remotecontrol.database.dao.HvacMessageDaoImpl;
import com.elvafen.remotecontrol.database.dao.InstallerDao;
import com.elvafen.remotecontrol.database.dao.InstallerDaoImpl;
import com.elvafen.remotecontrol.database.dao.PermanentFacilityModuleDataDao;
import com.elvafen.remotecontrol.database.dao.PermanentFacilityModuleDataDaoImpl;
import com.elvafen.remotecontrol.database.dao.RepeaterDao;
import com.elvafen.remotecontrol.database.dao.RepeaterDaoImpl;
import com.elvafen.remotecontrol.database.dao.ReportItemDao;
import com.elvafen.remotecontrol.database.dao.ReportItemDaoImpl;
import com.elvafen.remotecontrol.database.dao.ResourceStateDao;
import com.elvafen.remotecontrol.database.dao.ResourceStateDaoImpl;
import com.elvafen.remotecontrol.database.dao.TimeProgramTemplateDao;
import com.elvafen.remotecontrol.database.dao.TimeProgramTemplateDaoImpl;
import com.elvafen.remotecontrol.database.dao.UserDao;
import com.elvafen.remotecontrol.database.dao.UserDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete AppDatabase that Room builds; every table name, column type and key below has to match
 * in createAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, or opening
 * or clearing the database breaks.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO instances, one per getter, null until the first call. They are volatile so that the
   * lock-free first check in each getter sees a fully built object that another thread published
   * inside synchronized(this).
   */
  private volatile FacilityDao _facilityDao;

  private volatile FacilityModuleDao _facilityModuleDao;

  private volatile AppConfigDao _appConfigDao;

  private volatile InstallerDao _installerDao;

  /**
   * Despite its name, this field caches the HvacMessageDao returned by getHvacMessageDao; no other
   * getter reads or writes it.
   */
  private volatile HvacMessageDao _settingsDao;

  private volatile RepeaterDao _repeaterDao;

  private volatile TimeProgramTemplateDao _timeProgramTemplateDao;

  private volatile UserDao _userDao;

  private volatile ReportItemDao _reportItemDao;

  private volatile ResourceStateDao _resourceStateDao;

  private volatile PermanentFacilityModuleDataDao _permanentFacilityModuleDataDao;

  /**
   * Builds the SQLite open helper for this database: a RoomOpenHelper wraps the schema delegate
   * plus two hash strings, and the factory from the configuration then turns it into the actual
   * SupportSQLiteOpenHelper that opens the file named in the configuration.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The callback passed here drives schema creation (createAllTables), dropping (dropAllTables),
    // validation (onValidateSchema) and per-open setup (onOpen) for this database.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Runs only when the database file is new or after dropAllTables, so every statement uses IF
      // NOT EXISTS and the column lists here must agree exactly with the expected TableInfo built
      // in onValidateSchema.
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // serialNumber is the single-column primary key, and installer rows point at it through
        // their foreign key. The qm_ and away_ column groups appear with the same names and types
        // in facility_modules as well.
        db.execSQL("CREATE TABLE IF NOT EXISTS `facilities` (`serialNumber` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `type` TEXT, `isOffline` INTEGER NOT NULL, `isUpdating` INTEGER, `migrationStatus` TEXT, `capabilities` TEXT NOT NULL, `name` TEXT NOT NULL, `supportedBrand` TEXT, `installedCountry` TEXT, `isDhwAvailable` INTEGER NOT NULL, `isCirculationAvailable` INTEGER NOT NULL, `syncState` TEXT, `gatewayType` TEXT, `gatewayTime` TEXT, `timeZoneStr` TEXT, `firmwareVersion` TEXT, `macAddressEthernet` TEXT, `macAddressWlanAp` TEXT, `macAddressWlanClient` TEXT, `hvacMessageSyncState` TEXT, `isEcoMode` INTEGER, `sysctl_statussystemControllerTime` TEXT, `sysctl_statusoutsideTemperature` REAL, `qm_quickMode` TEXT, `qm_start` TEXT, `qm_end` TEXT, `qm_setpoint` REAL, `qm_durationInHours` REAL, `away_quickMode` TEXT, `away_start` TEXT, `away_end` TEXT, `away_setpoint` REAL, `away_durationInHours` REAL, PRIMARY KEY(`serialNumber`))");
        // The primary key is the pair (type, id), so two modules may share an id as long as their
        // type differs; onValidateSchema records this as type at key position 1 and id at position
        // 2.
        db.execSQL("CREATE TABLE IF NOT EXISTS `facility_modules` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT, `sortationIndex` INTEGER, `timeProgram` TEXT, `operationMode` TEXT, `measuredTemperature` REAL, `showCurrentTemperature` INTEGER NOT NULL, `daySetPoint` REAL, `manualSetpoint` REAL, `setbackSetPoint` REAL, `humidity` REAL, `isChildLockActive` INTEGER NOT NULL, `hmipDevices` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `isWindowOpen` INTEGER NOT NULL, `isEcoMode` INTEGER NOT NULL, `syncState` TEXT, `activeZoneFunction` TEXT, `isHidden` INTEGER NOT NULL, `iconId` TEXT, `lastDataUpdate` TEXT, `isManualCoolingActive` INTEGER, `qm_quickMode` TEXT, `qm_start` TEXT, `qm_end` TEXT, `qm_setpoint` REAL, `qm_durationInHours` REAL, `away_quickMode` TEXT, `away_start` TEXT, `away_end` TEXT, `away_setpoint` REAL, `away_durationInHours` REAL, PRIMARY KEY(`type`, `id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_config` (`id` TEXT NOT NULL, `realmRoomImagesMigrated` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `installer` (`serialNumber` TEXT NOT NULL, `companyName` TEXT, `firstName` TEXT, `lastName` TEXT, `phone` TEXT, `mobile` TEXT, `email` TEXT, PRIMARY KEY(`serialNumber`), FOREIGN KEY(`serialNumber`) REFERENCES `facilities`(`serialNumber`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `hmip_devices` (`name` TEXT NOT NULL, `sgtin` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `isBatteryLow` INTEGER NOT NULL, `isOutOfReach` INTEGER NOT NULL, PRIMARY KEY(`sgtin`))");
        // All four identifying columns form the key, so saving a template with the same facility,
        // name, module type and module id replaces nothing on its own; the insert strategy in the
        // DAO decides whether it conflicts or overwrites.
        db.execSQL("CREATE TABLE IF NOT EXISTS `time_program_template` (`facilitySerial` TEXT NOT NULL, `name` TEXT NOT NULL, `facilityModuleType` TEXT NOT NULL, `facilityModuleId` TEXT NOT NULL, `timeProgram` TEXT NOT NULL, PRIMARY KEY(`facilitySerial`, `name`, `facilityModuleType`, `facilityModuleId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`username` TEXT NOT NULL, `email` TEXT, `allowMarketingInformation` INTEGER NOT NULL, `salutationId` INTEGER, `firstName` TEXT, `lastName` TEXT, `mobilePhone` TEXT, `sendPushNotifications` INTEGER, `guidedStepsSeen` TEXT NOT NULL, `street` TEXT, `additional` TEXT, `zipCode` TEXT, `city` TEXT, `country` TEXT, PRIMARY KEY(`username`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `report_items` (`key` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `deviceName` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `value` REAL, `unit` TEXT, `valueType` TEXT, `function` TEXT, `energyType` TEXT, `from` TEXT, `to` TEXT, `syncState` TEXT, PRIMARY KEY(`key`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `api_sync_states` (`resourceLink` TEXT NOT NULL, `state` TEXT NOT NULL, `timestamp` INTEGER, PRIMARY KEY(`resourceLink`))");
        // Messages are keyed by (type, deviceName, statusCode) together; the same status code on
        // two devices gives two separate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `hvac_messages` (`type` TEXT NOT NULL, `deviceName` TEXT NOT NULL, `statusCode` TEXT NOT NULL, `title` TEXT, `description` TEXT, `timestamp` INTEGER, `hint` TEXT, `syncState` TEXT, PRIMARY KEY(`type`, `deviceName`, `statusCode`))");
        // Same three-part key shape as facility_modules plus the facility serial, and here
        // sortationIndex is NOT NULL while the matching column in facility_modules is nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `permanent_facility_module_data` (`facilitySerialNumber` TEXT NOT NULL, `moduleType` TEXT NOT NULL, `moduleId` TEXT NOT NULL, `sortationIndex` INTEGER NOT NULL, `showCurrentTemperature` INTEGER, PRIMARY KEY(`facilitySerialNumber`, `moduleType`, `moduleId`))");
        // room_master_table is Room's own bookkeeping table; the single row with id 42 stores the
        // identity hash that RoomOpenHelper reads back on later opens to decide whether the stored
        // schema is the one this code expects.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal is the same as the first hash passed to the RoomOpenHelper constructor below. If
        // one is changed, the other must match it.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b07bc7040799d401152463a221a6b7d8')");
      } 

      // Called when Room performs a destructive migration: all 11 tables are dropped, after which
      // Room recreates them through createAllTables, so every row is lost. room_master_table is
      // left for Room to rewrite.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `facilities`");
        db.execSQL("DROP TABLE IF EXISTS `facility_modules`");
        db.execSQL("DROP TABLE IF EXISTS `app_config`");
        db.execSQL("DROP TABLE IF EXISTS `installer`");
        db.execSQL("DROP TABLE IF EXISTS `hmip_devices`");
        db.execSQL("DROP TABLE IF EXISTS `time_program_template`");
        db.execSQL("DROP TABLE IF EXISTS `user`");
        db.execSQL("DROP TABLE IF EXISTS `report_items`");
        db.execSQL("DROP TABLE IF EXISTS `api_sync_states`");
        db.execSQL("DROP TABLE IF EXISTS `hvac_messages`");
        db.execSQL("DROP TABLE IF EXISTS `permanent_facility_module_data`");
        // mCallbacks holds the callbacks registered on the database builder; it may be null when
        // none were added, hence the guard. An indexed loop with the size captured once runs every
        // callback in registration order.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file, letting builder callbacks seed data; the
      // tables already exist when they are called.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every open, including the first, after creation or migration and validation have
      // finished.
      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Stores the opened handle on the outer database before anything else so that the
        // invalidation tracker and callbacks below can reach it through the database object.
        AppDatabase_Impl.this.mDatabase = db;
        // SQLite leaves foreign-key enforcement off per connection by default, so without this the
        // installer cascade delete would silently not happen.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracking Room uses to tell observers which of the tables from
        // createInvalidationTracker changed; it needs the open handle stored two lines above.
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        // User onOpen callbacks come last, so any query they run already has foreign keys and
        // change tracking in place.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before any migration step; it removes the sync triggers Room keeps for
      // full-text-search tables so a migration can alter tables without them firing.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Reads the live schema of each table and compares it with the shape this code expects; the
      // first mismatch returns a failed result whose message lists the expected and found
      // TableInfo, and Room then refuses to use the database. Only when all 11 tables match does
      // it return success.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // The initial capacity of 34 equals the number of columns in facilities; each table below
        // sizes its map the same way.
        final HashMap<String, TableInfo.Column> _columnsFacilities = new HashMap<String, TableInfo.Column>(34);
        // TableInfo.Column takes the name, the SQLite type, the NOT NULL flag and the column's
        // position in the primary key, with 0 for columns outside the key; serialNumber is NOT
        // NULL and first and only in the key, hence true and 1.
        _columnsFacilities.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, 1));
        _columnsFacilities.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
        _columnsFacilities.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("isOffline", new TableInfo.Column("isOffline", "INTEGER", true, 0, null, 1));
        _columnsFacilities.put("isUpdating", new TableInfo.Column("isUpdating", "INTEGER", false, 0, null, 1));
        _columnsFacilities.put("migrationStatus", new TableInfo.Column("migrationStatus", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("capabilities", new TableInfo.Column("capabilities", "TEXT", true, 0, null, 1));
        _columnsFacilities.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsFacilities.put("supportedBrand", new TableInfo.Column("supportedBrand", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("installedCountry", new TableInfo.Column("installedCountry", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("isDhwAvailable", new TableInfo.Column("isDhwAvailable", "INTEGER", true, 0, null, 1));
        _columnsFacilities.put("isCirculationAvailable", new TableInfo.Column("isCirculationAvailable", "INTEGER", true, 0, null, 1));
        _columnsFacilities.put("syncState", new TableInfo.Column("syncState", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("gatewayType", new TableInfo.Column("gatewayType", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("gatewayTime", new TableInfo.Column("gatewayTime", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("timeZoneStr", new TableInfo.Column("timeZoneStr", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("firmwareVersion", new TableInfo.Column("firmwareVersion", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("macAddressEthernet", new TableInfo.Column("macAddressEthernet", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("macAddressWlanAp", new TableInfo.Column("macAddressWlanAp", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("macAddressWlanClient", new TableInfo.Column("macAddressWlanClient", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("hvacMessageSyncState", new TableInfo.Column("hvacMessageSyncState", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("isEcoMode", new TableInfo.Column("isEcoMode", "INTEGER", false, 0, null, 1));
        _columnsFacilities.put("sysctl_statussystemControllerTime", new TableInfo.Column("sysctl_statussystemControllerTime", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("sysctl_statusoutsideTemperature", new TableInfo.Column("sysctl_statusoutsideTemperature", "REAL", false, 0, null, 1));
        _columnsFacilities.put("qm_quickMode", new TableInfo.Column("qm_quickMode", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("qm_start", new TableInfo.Column("qm_start", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("qm_end", new TableInfo.Column("qm_end", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("qm_setpoint", new TableInfo.Column("qm_setpoint", "REAL", false, 0, null, 1));
        _columnsFacilities.put("qm_durationInHours", new TableInfo.Column("qm_durationInHours", "REAL", false, 0, null, 1));
        _columnsFacilities.put("away_quickMode", new TableInfo.Column("away_quickMode", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("away_start", new TableInfo.Column("away_start", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("away_end", new TableInfo.Column("away_end", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("away_setpoint", new TableInfo.Column("away_setpoint", "REAL", false, 0, null, 1));
        _columnsFacilities.put("away_durationInHours", new TableInfo.Column("away_durationInHours", "REAL", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFacilities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFacilities = new HashSet<TableInfo.Index>(0);
        // facilities has no foreign keys or indices, so both sets are empty; an index or key added
        // to the SQL would make the comparison fail until it is also added here.
        final TableInfo _infoFacilities = new TableInfo("facilities", _columnsFacilities, _foreignKeysFacilities, _indicesFacilities);
        // TableInfo.read queries the live database for this table's columns, foreign keys and
        // indices.
        final TableInfo _existingFacilities = TableInfo.read(db, "facilities");
        // equals compares the expected and the live table structure, so a missing column, a
        // changed type or a different nullability in the live table all end validation here.
        if (!_infoFacilities.equals(_existingFacilities)) {
          return new RoomOpenHelper.ValidationResult(false, "facilities(com.elvafen.remotecontrol.model.app.Facility).\n"
                  + " Expected:\n" + _infoFacilities + "\n"
                  + " Found:\n" + _existingFacilities);
        }
        final HashMap<String, TableInfo.Column> _columnsFacilityModules = new HashMap<String, TableInfo.Column>(33);
        // The key positions follow PRIMARY KEY(`type`, `id`): type is 1 and id is 2, even though
        // id is declared first among the columns.
        _columnsFacilityModules.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, 1));
        _columnsFacilityModules.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, 1));
        _columnsFacilityModules.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("sortationIndex", new TableInfo.Column("sortationIndex", "INTEGER", false, 0, null, 1));
        _columnsFacilityModules.put("timeProgram", new TableInfo.Column("timeProgram", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("operationMode", new TableInfo.Column("operationMode", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("measuredTemperature", new TableInfo.Column("measuredTemperature", "REAL", false, 0, null, 1));
        // showCurrentTemperature is NOT NULL here but nullable in permanent_facility_module_data;
        // each table is checked against its own definition.
        _columnsFacilityModules.put("showCurrentTemperature", new TableInfo.Column("showCurrentTemperature", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("daySetPoint", new TableInfo.Column("daySetPoint", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("manualSetpoint", new TableInfo.Column("manualSetpoint", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("setbackSetPoint", new TableInfo.Column("setbackSetPoint", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("humidity", new TableInfo.Column("humidity", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("isChildLockActive", new TableInfo.Column("isChildLockActive", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("hmipDevices", new TableInfo.Column("hmipDevices", "TEXT", true, 0, null, 1));
        _columnsFacilityModules.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("isWindowOpen", new TableInfo.Column("isWindowOpen", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("isEcoMode", new TableInfo.Column("isEcoMode", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("syncState", new TableInfo.Column("syncState", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("activeZoneFunction", new TableInfo.Column("activeZoneFunction", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("iconId", new TableInfo.Column("iconId", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("lastDataUpdate", new TableInfo.Column("lastDataUpdate", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("isManualCoolingActive", new TableInfo.Column("isManualCoolingActive", "INTEGER", false, 0, null, 1));
        _columnsFacilityModules.put("qm_quickMode", new TableInfo.Column("qm_quickMode", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("qm_start", new TableInfo.Column("qm_start", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("qm_end", new TableInfo.Column("qm_end", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("qm_setpoint", new TableInfo.Column("qm_setpoint", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("qm_durationInHours", new TableInfo.Column("qm_durationInHours", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("away_quickMode", new TableInfo.Column("away_quickMode", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("away_start", new TableInfo.Column("away_start", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("away_end", new TableInfo.Column("away_end", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("away_setpoint", new TableInfo.Column("away_setpoint", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("away_durationInHours", new TableInfo.Column("away_durationInHours", "REAL", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFacilityModules = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFacilityModules = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFacilityModules = new TableInfo("facility_modules", _columnsFacilityModules, _foreignKeysFacilityModules, _indicesFacilityModules);
        final TableInfo _existingFacilityModules = TableInfo.read(db, "facility_modules");
        if (!_infoFacilityModules.equals(_existingFacilityModules)) {
          return new RoomOpenHelper.ValidationResult(false, "facility_modules(com.elvafen.remotecontrol.model.app.FacilityModule).\n"
                  + " Expected:\n" + _infoFacilityModules + "\n"
                  + " Found:\n" + _existingFacilityModules);
        }
        // app_config has just two columns, keyed by its TEXT id.
        final HashMap<String, TableInfo.Column> _columnsAppConfig = new HashMap<String, TableInfo.Column>(2);
        _columnsAppConfig.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsAppConfig.put("realmRoomImagesMigrated", new TableInfo.Column("realmRoomImagesMigrated", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppConfig = new TableInfo("app_config", _columnsAppConfig, _foreignKeysAppConfig, _indicesAppConfig);
        final TableInfo _existingAppConfig = TableInfo.read(db, "app_config");
        if (!_infoAppConfig.equals(_existingAppConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "app_config(com.elvafen.remotecontrol.model.app.AppConfig).\n"
                  + " Expected:\n" + _infoAppConfig + "\n"
                  + " Found:\n" + _existingAppConfig);
        }
        // Column checks for installer follow the same pattern; only serialNumber is NOT NULL
        // because it is the key.
        final HashMap<String, TableInfo.Column> _columnsInstaller = new HashMap<String, TableInfo.Column>(7);
        _columnsInstaller.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, 1));
        _columnsInstaller.put("companyName", new TableInfo.Column("companyName", "TEXT", false, 0, null, 1));
        _columnsInstaller.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, 1));
        _columnsInstaller.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, 1));
        _columnsInstaller.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, 1));
        _columnsInstaller.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0, null, 1));
        _columnsInstaller.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
        // This is the only table whose foreign-key set is not empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysInstaller = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns, matching the CASCADE and NO ACTION clauses in
        // the CREATE statement.
        _foreignKeysInstaller.add(new TableInfo.ForeignKey("facilities", "CASCADE", "NO ACTION", Arrays.asList("serialNumber"), Arrays.asList("serialNumber")));
        final HashSet<TableInfo.Index> _indicesInstaller = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInstaller = new TableInfo("installer", _columnsInstaller, _foreignKeysInstaller, _indicesInstaller);
        final TableInfo _existingInstaller = TableInfo.read(db, "installer");
        if (!_infoInstaller.equals(_existingInstaller)) {
          return new RoomOpenHelper.ValidationResult(false, "installer(com.elvafen.remotecontrol.model.app.InstallerInformation).\n"
                  + " Expected:\n" + _infoInstaller + "\n"
                  + " Found:\n" + _existingInstaller);
        }
        // In hmip_devices every column is NOT NULL and sgtin alone is the key.
        final HashMap<String, TableInfo.Column> _columnsHmipDevices = new HashMap<String, TableInfo.Column>(5);
        _columnsHmipDevices.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsHmipDevices.put("sgtin", new TableInfo.Column("sgtin", "TEXT", true, 1, null, 1));
        _columnsHmipDevices.put("deviceType", new TableInfo.Column("deviceType", "TEXT", true, 0, null, 1));
        _columnsHmipDevices.put("isBatteryLow", new TableInfo.Column("isBatteryLow", "INTEGER", true, 0, null, 1));
        _columnsHmipDevices.put("isOutOfReach", new TableInfo.Column("isOutOfReach", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHmipDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHmipDevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHmipDevices = new TableInfo("hmip_devices", _columnsHmipDevices, _foreignKeysHmipDevices, _indicesHmipDevices);
        final TableInfo _existingHmipDevices = TableInfo.read(db, "hmip_devices");
        if (!_infoHmipDevices.equals(_existingHmipDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "hmip_devices(com.elvafen.remotecontrol.model.app.HmipDevice).\n"
                  + " Expected:\n" + _infoHmipDevices + "\n"
                  + " Found:\n" + _existingHmipDevices);
        }
        // The four key columns are numbered 1 to 4 in the same order as the PRIMARY KEY clause;
        // timeProgram stays at 0 as the one non-key column.
        final HashMap<String, TableInfo.Column> _columnsTimeProgramTemplate = new HashMap<String, TableInfo.Column>(5);
        _columnsTimeProgramTemplate.put("facilitySerial", new TableInfo.Column("facilitySerial", "TEXT", true, 1, null, 1));
        _columnsTimeProgramTemplate.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, 1));
        _columnsTimeProgramTemplate.put("facilityModuleType", new TableInfo.Column("facilityModuleType", "TEXT", true, 3, null, 1));
        _columnsTimeProgramTemplate.put("facilityModuleId", new TableInfo.Column("facilityModuleId", "TEXT", true, 4, null, 1));
        _columnsTimeProgramTemplate.put("timeProgram", new TableInfo.Column("timeProgram", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimeProgramTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimeProgramTemplate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimeProgramTemplate = new TableInfo("time_program_template", _columnsTimeProgramTemplate, _foreignKeysTimeProgramTemplate, _indicesTimeProgramTemplate);
        final TableInfo _existingTimeProgramTemplate = TableInfo.read(db, "time_program_template");
        if (!_infoTimeProgramTemplate.equals(_existingTimeProgramTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "time_program_template(com.elvafen.remotecontrol.model.app.TimeProgramTemplate).\n"
                  + " Expected:\n" + _infoTimeProgramTemplate + "\n"
                  + " Found:\n" + _existingTimeProgramTemplate);
        }
        // Only username, allowMarketingInformation and guidedStepsSeen are NOT NULL in user; every
        // other profile field may be missing.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(14);
        _columnsUser.put("username", new TableInfo.Column("username", "TEXT", true, 1, null, 1));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
        _columnsUser.put("allowMarketingInformation", new TableInfo.Column("allowMarketingInformation", "INTEGER", true, 0, null, 1));
        _columnsUser.put("salutationId", new TableInfo.Column("salutationId", "INTEGER", false, 0, null, 1));
        _columnsUser.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, 1));
        _columnsUser.put("mobilePhone", new TableInfo.Column("mobilePhone", "TEXT", false, 0, null, 1));
        _columnsUser.put("sendPushNotifications", new TableInfo.Column("sendPushNotifications", "INTEGER", false, 0, null, 1));
        _columnsUser.put("guidedStepsSeen", new TableInfo.Column("guidedStepsSeen", "TEXT", true, 0, null, 1));
        _columnsUser.put("street", new TableInfo.Column("street", "TEXT", false, 0, null, 1));
        _columnsUser.put("additional", new TableInfo.Column("additional", "TEXT", false, 0, null, 1));
        _columnsUser.put("zipCode", new TableInfo.Column("zipCode", "TEXT", false, 0, null, 1));
        _columnsUser.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
        _columnsUser.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(db, "user");
        if (!_infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(com.elvafen.remotecontrol.model.app.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // report_items uses column names such as key, function, from and to that are SQL keywords,
        // which is why the CREATE statement quotes every name with backticks.
        final HashMap<String, TableInfo.Column> _columnsReportItems = new HashMap<String, TableInfo.Column>(13);
        _columnsReportItems.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
        _columnsReportItems.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
        _columnsReportItems.put("deviceName", new TableInfo.Column("deviceName", "TEXT", true, 0, null, 1));
        _columnsReportItems.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsReportItems.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsReportItems.put("value", new TableInfo.Column("value", "REAL", false, 0, null, 1));
        _columnsReportItems.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("valueType", new TableInfo.Column("valueType", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("function", new TableInfo.Column("function", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("energyType", new TableInfo.Column("energyType", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("from", new TableInfo.Column("from", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("to", new TableInfo.Column("to", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("syncState", new TableInfo.Column("syncState", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReportItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReportItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReportItems = new TableInfo("report_items", _columnsReportItems, _foreignKeysReportItems, _indicesReportItems);
        final TableInfo _existingReportItems = TableInfo.read(db, "report_items");
        if (!_infoReportItems.equals(_existingReportItems)) {
          return new RoomOpenHelper.ValidationResult(false, "report_items(com.elvafen.remotecontrol.model.app.report.ReportItem).\n"
                  + " Expected:\n" + _infoReportItems + "\n"
                  + " Found:\n" + _existingReportItems);
        }
        // api_sync_states is keyed by resourceLink, with state required and timestamp optional.
        final HashMap<String, TableInfo.Column> _columnsApiSyncStates = new HashMap<String, TableInfo.Column>(3);
        _columnsApiSyncStates.put("resourceLink", new TableInfo.Column("resourceLink", "TEXT", true, 1, null, 1));
        _columnsApiSyncStates.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, 1));
        _columnsApiSyncStates.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApiSyncStates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApiSyncStates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApiSyncStates = new TableInfo("api_sync_states", _columnsApiSyncStates, _foreignKeysApiSyncStates, _indicesApiSyncStates);
        final TableInfo _existingApiSyncStates = TableInfo.read(db, "api_sync_states");
        if (!_infoApiSyncStates.equals(_existingApiSyncStates)) {
          return new RoomOpenHelper.ValidationResult(false, "api_sync_states(com.elvafen.remotecontrol.model.app.ApiResourceState).\n"
                  + " Expected:\n" + _infoApiSyncStates + "\n"
                  + " Found:\n" + _existingApiSyncStates);
        }
        // The three key columns take positions 1 to 3 in the order type, deviceName, statusCode,
        // as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsHvacMessages = new HashMap<String, TableInfo.Column>(8);
        _columnsHvacMessages.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, 1));
        _columnsHvacMessages.put("deviceName", new TableInfo.Column("deviceName", "TEXT", true, 2, null, 1));
        _columnsHvacMessages.put("statusCode", new TableInfo.Column("statusCode", "TEXT", true, 3, null, 1));
        _columnsHvacMessages.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsHvacMessages.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsHvacMessages.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
        _columnsHvacMessages.put("hint", new TableInfo.Column("hint", "TEXT", false, 0, null, 1));
        _columnsHvacMessages.put("syncState", new TableInfo.Column("syncState", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHvacMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHvacMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHvacMessages = new TableInfo("hvac_messages", _columnsHvacMessages, _foreignKeysHvacMessages, _indicesHvacMessages);
        final TableInfo _existingHvacMessages = TableInfo.read(db, "hvac_messages");
        if (!_infoHvacMessages.equals(_existingHvacMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "hvac_messages(com.elvafen.remotecontrol.model.app.HvacMessage).\n"
                  + " Expected:\n" + _infoHvacMessages + "\n"
                  + " Found:\n" + _existingHvacMessages);
        }
        // Key positions follow PRIMARY KEY(facilitySerialNumber, moduleType, moduleId) as 1, 2 and
        // 3.
        final HashMap<String, TableInfo.Column> _columnsPermanentFacilityModuleData = new HashMap<String, TableInfo.Column>(5);
        _columnsPermanentFacilityModuleData.put("facilitySerialNumber", new TableInfo.Column("facilitySerialNumber", "TEXT", true, 1, null, 1));
        _columnsPermanentFacilityModuleData.put("moduleType", new TableInfo.Column("moduleType", "TEXT", true, 2, null, 1));
        _columnsPermanentFacilityModuleData.put("moduleId", new TableInfo.Column("moduleId", "TEXT", true, 3, null, 1));
        _columnsPermanentFacilityModuleData.put("sortationIndex", new TableInfo.Column("sortationIndex", "INTEGER", true, 0, null, 1));
        _columnsPermanentFacilityModuleData.put("showCurrentTemperature", new TableInfo.Column("showCurrentTemperature", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPermanentFacilityModuleData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPermanentFacilityModuleData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPermanentFacilityModuleData = new TableInfo("permanent_facility_module_data", _columnsPermanentFacilityModuleData, _foreignKeysPermanentFacilityModuleData, _indicesPermanentFacilityModuleData);
        final TableInfo _existingPermanentFacilityModuleData = TableInfo.read(db, "permanent_facility_module_data");
        if (!_infoPermanentFacilityModuleData.equals(_existingPermanentFacilityModuleData)) {
          return new RoomOpenHelper.ValidationResult(false, "permanent_facility_module_data(com.elvafen.remotecontrol.model.app.PermanentFacilityModuleData).\n"
                  + " Expected:\n" + _infoPermanentFacilityModuleData + "\n"
                  + " Found:\n" + _existingPermanentFacilityModuleData);
        }
        // Reached only after all 11 tables matched; a null message means there is nothing to
        // report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing needs to run after migrations for this schema.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }
    }, "b07bc7040799d401152463a221a6b7d8", "135f8cf046d302fc716b10c8c2092f74");
    // Wraps the RoomOpenHelper callback in a plain SupportSQLite configuration using the context
    // and database name from the Room configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room configuration, so the underlying SQLite implementation can
    // be swapped without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker Room uses to notify observers of table changes; only tables named here can
   * be observed, so a new table has to be added to this list as well.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views whose
    // underlying tables would need mapping.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker lists the same 11 table names that createAllTables creates and clearAllTables
    // empties.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "facilities","facility_modules","app_config","installer","hmip_devices","time_program_template","user","report_items","api_sync_states","hvac_messages","permanent_facility_module_data");
  }

  /**
   * Deletes every row from all 11 tables in one transaction, keeping the tables themselves, and
   * then checkpoints and vacuums the file to shrink it.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below can block for a
    // long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On Lollipop and newer, foreign-key checks are postponed to commit time; on older releases
    // enforcement is switched off for the whole clear.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // Uses the database's own transaction methods rather than the raw handle, so Room's
      // transaction bookkeeping sees the clear.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // defer_foreign_keys only works inside a transaction and resets at commit, so it is issued
        // right after beginTransaction.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deleting facilities first would cascade to installer anyway; the explicit DELETE FROM
      // `installer` below then finds nothing left to remove, and the order of the other deletes
      // does not matter because no other table has a foreign key.
      _db.execSQL("DELETE FROM `facilities`");
      _db.execSQL("DELETE FROM `facility_modules`");
      _db.execSQL("DELETE FROM `app_config`");
      _db.execSQL("DELETE FROM `installer`");
      _db.execSQL("DELETE FROM `hmip_devices`");
      _db.execSQL("DELETE FROM `time_program_template`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `report_items`");
      _db.execSQL("DELETE FROM `api_sync_states`");
      _db.execSQL("DELETE FROM `hvac_messages`");
      _db.execSQL("DELETE FROM `permanent_facility_module_data`");
      // Marks the transaction to commit; if any DELETE throws, this line is skipped and
      // endTransaction rolls every delete back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Turns enforcement back on for older releases, whether the clear committed or was rolled
      // back.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Runs a full write-ahead-log checkpoint so the deletions reach the main database file; the
      // returned cursor is closed right away because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction, so it runs only when inTransaction() is false.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation declares it needs, so Room
   * can check that the database builder supplied them. Covers 11 DAOs; a new DAO needs an entry
   * here.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FacilityDao.class, FacilityDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FacilityModuleDao.class, FacilityModuleDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppConfigDao.class, AppConfigDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(InstallerDao.class, InstallerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RepeaterDao.class, RepeaterDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TimeProgramTemplateDao.class, TimeProgramTemplateDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReportItemDao.class, ReportItemDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(HvacMessageDao.class, HvacMessageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PermanentFacilityModuleDataDao.class, PermanentFacilityModuleDataDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ResourceStateDao.class, ResourceStateDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Returns the single AppConfigDao for this database, created on first call. All ten other
   * getters below follow the same two-step check.
   */
  @Override
  public AppConfigDao getAppConfigDao() {
    // Fast path without locking: once the field is set, every later call returns the cached
    // instance.
    if (_appConfigDao != null) {
      return _appConfigDao;
    } else {
      // Locks on this database object, shared by all eleven getters, so two threads racing on a
      // first call cannot both construct a DAO.
      synchronized(this) {
        // Checked again under the lock because another thread may have created the instance after
        // the first check failed.
        if(_appConfigDao == null) {
          _appConfigDao = new AppConfigDaoImpl(this);
        }
        return _appConfigDao;
      }
    }
  }

  /**
   * Same lazy creation as getAppConfigDao, backed by _facilityDao.
   */
  @Override
  public FacilityDao getFacilityDao() {
    if (_facilityDao != null) {
      return _facilityDao;
    } else {
      synchronized(this) {
        if(_facilityDao == null) {
          _facilityDao = new FacilityDaoImpl(this);
        }
        return _facilityDao;
      }
    }
  }

  /**
   * Same lazy creation, backed by _facilityModuleDao.
   */
  @Override
  public FacilityModuleDao getFacilityModuleDao() {
    if (_facilityModuleDao != null) {
      return _facilityModuleDao;
    } else {
      synchronized(this) {
        if(_facilityModuleDao == null) {
          _facilityModuleDao = new FacilityModuleDaoImpl(this);
        }
        return _facilityModuleDao;
      }
    }
  }

  /**
   * Same lazy creation, but the cached instance lives in _settingsDao.
   */
  @Override
  public HvacMessageDao getHvacMessageDao() {
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      synchronized(this) {
        if(_settingsDao == null) {
          _settingsDao = new HvacMessageDaoImpl(this);
        }
        return _settingsDao;
      }
    }
  }

  /**
   * Same lazy creation, backed by _installerDao.
   */
  @Override
  public InstallerDao getInstallerDao() {
    if (_installerDao != null) {
      return _installerDao;
    } else {
      synchronized(this) {
        if(_installerDao == null) {
          _installerDao = new InstallerDaoImpl(this);
        }
        return _installerDao;
      }
    }
  }

  /**
   * Same lazy creation, backed by _permanentFacilityModuleDataDao.
   */
  @Override
  public PermanentFacilityModuleDataDao getPermanentFacilityModuleDataDao() {
    if (_permanentFacilityModuleDataDao != null) {
      return _permanentFacilityModuleDataDao;
    } else {
      synchronized(this) {
        if(_permanentFacilityModuleDataDao == null) {
          _permanentFacilityModuleDataDao = new PermanentFacilityModuleDataDaoImpl(this);
        }
        return _permanentFacilityModuleDataDao;
      }
    }
  }

  /**
   * Same lazy creation, backed by _repeaterDao; every DAO implementation receives this database as
   * its only constructor argument.
   */
  @Override
  public RepeaterDao getRepeaterDao() {
    if (_repeaterDao != null) {
      return _repeaterDao;
    } else {
      synchronized(this) {
        if(_repeaterDao == null) {
          _repeaterDao = new RepeaterDaoImpl(this);
        }
        return _repeaterDao;
      }
    }
  }

  /**
   * Same lazy creation, backed by _reportItemDao.
   */
  @Override
  public ReportItemDao getReportItemDao() {
    if (_reportItemDao != null) {
      return _reportItemDao;
    } else {
      synchronized(this) {
        if(_reportItemDao == null) {
          _reportItemDao = new ReportItemDaoImpl(this);
        }
        return _reportItemDao;
      }
    }
  }

  /**
   * Same lazy creation, backed by _resourceStateDao.
   */
  @Override
  public ResourceStateDao getResourceStateDao() {
    if (_resourceStateDao != null) {
      return _resourceStateDao;
    } else {
      synchronized(this) {
        if(_resourceStateDao == null) {
          _resourceStateDao = new ResourceStateDaoImpl(this);
        }
        return _resourceStateDao;
      }
    }
  }

  /**
   * Same lazy creation, backed by _timeProgramTemplateDao.
   */
  @Override
  public TimeProgramTemplateDao getTimeProgramTemplateDao() {
    if (_timeProgramTemplateDao != null) {
      return _timeProgramTemplateDao;
    } else {
      synchronized(this) {
        if(_timeProgramTemplateDao == null) {
          _timeProgramTemplateDao = new TimeProgramTemplateDaoImpl(this);
        }
        return _timeProgramTemplateDao;
      }
    }
  }

  /**
   * Same lazy creation, backed by _userDao, which completes the set of DAO getters.
   */
  @Override
  public UserDao getUserDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }
}
