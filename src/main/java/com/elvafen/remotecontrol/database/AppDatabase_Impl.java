package com.elvafen.remotecontrol.database;

import android.os.Build;

import androidx.room.q0_2;
import androidx.room.v_2;

import com.elvafen.remotecontrol.database.dao.AppConfigDao;
import com.elvafen.remotecontrol.database.dao.AppConfigDaoImpl;
import com.elvafen.remotecontrol.database.dao.FacilityDao;
import com.elvafen.remotecontrol.database.dao.FacilityDaoImpl;
import com.elvafen.remotecontrol.database.dao.FacilityModuleDao;
import com.elvafen.remotecontrol.database.dao.FacilityModuleDaoImpl;
import com.elvafen.remotecontrol.database.dao.HmipDeviceDao;
import com.elvafen.remotecontrol.database.dao.HmipDeviceDaoImpl;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class. It builds the eleven-table schema and validates it on open. It also
 * creates each DAO lazily, at most once per instance.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile is required by the double-checked getters below. A thread that reads a non-null DAO
   * without taking the lock must see a fully constructed object.
   */
  private volatile FacilityDao _facilityDao;

  private volatile FacilityModuleDao _facilityModuleDao;

  private volatile AppConfigDao _appConfigDao;

  private volatile InstallerDao _installerDao;

  private volatile HmipDeviceDao _settingsDao;

  private volatile RepeaterDao _repeaterDao;

  private volatile TimeProgramTemplateDao _timeProgramTemplateDao;

  private volatile UserDao _userDao;

  private volatile ReportItemDao _reportItemDao;

  private volatile ResourceStateDao _resourceStateDao;

  private volatile PermanentFacilityModuleDataDao _permanentFacilityModuleDataDao;

  @Override
  protected d1.c_2 i(final androidx.room.n_2 configuration) {
    // The callback passed here drives schema creation (a), dropping (b), validation (g) and
    // per-open setup (d) for this database.
    final q0_2 _openCallback = new q0_2(configuration, new q0_2.a_2(3) {
      @Override
      public void a(final d1.b_2 db) {
        // The qm_ and away_ groups are the same five columns each, also present in
        // facility_modules. Edit them together in both CREATE statements and both validation maps.
        db.n("CREATE TABLE IF NOT EXISTS `facilities` (`serialNumber` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `type` TEXT, `isOffline` INTEGER NOT NULL, `isUpdating` INTEGER, `migrationStatus` TEXT, `capabilities` TEXT NOT NULL, `name` TEXT NOT NULL, `supportedBrand` TEXT, `installedCountry` TEXT, `isDhwAvailable` INTEGER NOT NULL, `isCirculationAvailable` INTEGER NOT NULL, `syncState` TEXT, `gatewayType` TEXT, `gatewayTime` TEXT, `timeZoneStr` TEXT, `firmwareVersion` TEXT, `macAddressEthernet` TEXT, `macAddressWlanAp` TEXT, `macAddressWlanClient` TEXT, `hvacMessageSyncState` TEXT, `isEcoMode` INTEGER, `sysctl_statussystemControllerTime` TEXT, `sysctl_statusoutsideTemperature` REAL, `qm_quickMode` TEXT, `qm_start` TEXT, `qm_end` TEXT, `qm_setpoint` REAL, `qm_durationInHours` REAL, `away_quickMode` TEXT, `away_start` TEXT, `away_end` TEXT, `away_setpoint` REAL, `away_durationInHours` REAL, PRIMARY KEY(`serialNumber`))");
        db.n("CREATE TABLE IF NOT EXISTS `facility_modules` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT, `sortationIndex` INTEGER, `timeProgram` TEXT, `operationMode` TEXT, `measuredTemperature` REAL, `showCurrentTemperature` INTEGER NOT NULL, `daySetPoint` REAL, `manualSetpoint` REAL, `setbackSetPoint` REAL, `humidity` REAL, `isChildLockActive` INTEGER NOT NULL, `hmipDevices` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `isWindowOpen` INTEGER NOT NULL, `isEcoMode` INTEGER NOT NULL, `syncState` TEXT, `activeZoneFunction` TEXT, `isHidden` INTEGER NOT NULL, `iconId` TEXT, `lastDataUpdate` TEXT, `isManualCoolingActive` INTEGER, `qm_quickMode` TEXT, `qm_start` TEXT, `qm_end` TEXT, `qm_setpoint` REAL, `qm_durationInHours` REAL, `away_quickMode` TEXT, `away_start` TEXT, `away_end` TEXT, `away_setpoint` REAL, `away_durationInHours` REAL, PRIMARY KEY(`type`, `id`))");
        db.n("CREATE TABLE IF NOT EXISTS `app_config` (`id` TEXT NOT NULL, `realmRoomImagesMigrated` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // installer shares its primary key with facilities. Each facility therefore has at most
        // one installer row, and deleting the facility deletes that row when foreign keys are on.
        db.n("CREATE TABLE IF NOT EXISTS `installer` (`serialNumber` TEXT NOT NULL, `companyName` TEXT, `firstName` TEXT, `lastName` TEXT, `phone` TEXT, `mobile` TEXT, `email` TEXT, PRIMARY KEY(`serialNumber`), FOREIGN KEY(`serialNumber`) REFERENCES `facilities`(`serialNumber`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.n("CREATE TABLE IF NOT EXISTS `hmip_devices` (`name` TEXT NOT NULL, `sgtin` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `isBatteryLow` INTEGER NOT NULL, `isOutOfReach` INTEGER NOT NULL, PRIMARY KEY(`sgtin`))");
        db.n("CREATE TABLE IF NOT EXISTS `time_program_template` (`facilitySerial` TEXT NOT NULL, `name` TEXT NOT NULL, `facilityModuleType` TEXT NOT NULL, `facilityModuleId` TEXT NOT NULL, `timeProgram` TEXT NOT NULL, PRIMARY KEY(`facilitySerial`, `name`, `facilityModuleType`, `facilityModuleId`))");
        db.n("CREATE TABLE IF NOT EXISTS `user` (`username` TEXT NOT NULL, `email` TEXT, `allowMarketingInformation` INTEGER NOT NULL, `salutationId` INTEGER, `firstName` TEXT, `lastName` TEXT, `mobilePhone` TEXT, `sendPushNotifications` INTEGER, `guidedStepsSeen` TEXT NOT NULL, `street` TEXT, `additional` TEXT, `zipCode` TEXT, `city` TEXT, `country` TEXT, PRIMARY KEY(`username`))");
        db.n("CREATE TABLE IF NOT EXISTS `report_items` (`key` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `deviceName` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `value` REAL, `unit` TEXT, `valueType` TEXT, `function` TEXT, `energyType` TEXT, `from` TEXT, `to` TEXT, `syncState` TEXT, PRIMARY KEY(`key`))");
        db.n("CREATE TABLE IF NOT EXISTS `api_sync_states` (`resourceLink` TEXT NOT NULL, `state` TEXT NOT NULL, `timestamp` INTEGER, PRIMARY KEY(`resourceLink`))");
        db.n("CREATE TABLE IF NOT EXISTS `hvac_messages` (`type` TEXT NOT NULL, `deviceName` TEXT NOT NULL, `statusCode` TEXT NOT NULL, `title` TEXT, `description` TEXT, `timestamp` INTEGER, `hint` TEXT, `syncState` TEXT, PRIMARY KEY(`type`, `deviceName`, `statusCode`))");
        db.n("CREATE TABLE IF NOT EXISTS `permanent_facility_module_data` (`facilitySerialNumber` TEXT NOT NULL, `moduleType` TEXT NOT NULL, `moduleId` TEXT NOT NULL, `sortationIndex` INTEGER NOT NULL, `showCurrentTemperature` INTEGER, PRIMARY KEY(`facilitySerialNumber`, `moduleType`, `moduleId`))");
        // The master table holds a single row under a fixed id. INSERT OR REPLACE overwrites that
        // row rather than adding a second one if creation runs again.
        db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal is the same as the first hash passed to the q0_2 constructor below. If
        // one is changed, the other must match it.
        db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b07bc7040799d401152463a221a6b7d8')");
      } 

      @Override
      public void b(final d1.b_2 db) {
        db.n("DROP TABLE IF EXISTS `facilities`");
        db.n("DROP TABLE IF EXISTS `facility_modules`");
        db.n("DROP TABLE IF EXISTS `app_config`");
        db.n("DROP TABLE IF EXISTS `installer`");
        db.n("DROP TABLE IF EXISTS `hmip_devices`");
        db.n("DROP TABLE IF EXISTS `time_program_template`");
        db.n("DROP TABLE IF EXISTS `user`");
        db.n("DROP TABLE IF EXISTS `report_items`");
        db.n("DROP TABLE IF EXISTS `api_sync_states`");
        db.n("DROP TABLE IF EXISTS `hvac_messages`");
        db.n("DROP TABLE IF EXISTS `permanent_facility_module_data`");
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(final d1.b_2 db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(final d1.b_2 db) {
        AppDatabase_Impl.this.a = db;
        // SQLite keeps foreign keys off by default and stores the setting per connection, so it
        // must be set on every open. Without it, the installer table's ON DELETE CASCADE to
        // facilities never fires.
        db.n("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.w(db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void f(final d1.b_2 db) {
        c1.c_2.b(db);
      }

      @Override
      protected q0_2.b_2 g(final d1.b_2 db) {
        final HashMap<String, c1.g_2.a_2> _columnsFacilities = new HashMap<String, c1.g_2.a_2>(34);
        // In each column entry, the third argument is true exactly for NOT NULL columns. The
        // fourth is the column's position in the primary key, with 0 for columns outside the key.
        // For example, serialNumber is (true, 1) because it is NOT NULL and the sole key column.
        // isUpdating is (false, 0) because it is nullable and not in the key. Any change to the
        // CREATE statement must be mirrored here, or validation fails.
        _columnsFacilities.put("serialNumber", new c1.g_2.a_2("serialNumber", "TEXT", true, 1, null, 1));
        _columnsFacilities.put("isSelected", new c1.g_2.a_2("isSelected", "INTEGER", true, 0, null, 1));
        _columnsFacilities.put("type", new c1.g_2.a_2("type", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("isOffline", new c1.g_2.a_2("isOffline", "INTEGER", true, 0, null, 1));
        _columnsFacilities.put("isUpdating", new c1.g_2.a_2("isUpdating", "INTEGER", false, 0, null, 1));
        _columnsFacilities.put("migrationStatus", new c1.g_2.a_2("migrationStatus", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("capabilities", new c1.g_2.a_2("capabilities", "TEXT", true, 0, null, 1));
        _columnsFacilities.put("name", new c1.g_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsFacilities.put("supportedBrand", new c1.g_2.a_2("supportedBrand", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("installedCountry", new c1.g_2.a_2("installedCountry", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("isDhwAvailable", new c1.g_2.a_2("isDhwAvailable", "INTEGER", true, 0, null, 1));
        _columnsFacilities.put("isCirculationAvailable", new c1.g_2.a_2("isCirculationAvailable", "INTEGER", true, 0, null, 1));
        _columnsFacilities.put("syncState", new c1.g_2.a_2("syncState", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("gatewayType", new c1.g_2.a_2("gatewayType", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("gatewayTime", new c1.g_2.a_2("gatewayTime", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("timeZoneStr", new c1.g_2.a_2("timeZoneStr", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("firmwareVersion", new c1.g_2.a_2("firmwareVersion", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("macAddressEthernet", new c1.g_2.a_2("macAddressEthernet", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("macAddressWlanAp", new c1.g_2.a_2("macAddressWlanAp", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("macAddressWlanClient", new c1.g_2.a_2("macAddressWlanClient", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("hvacMessageSyncState", new c1.g_2.a_2("hvacMessageSyncState", "TEXT", false, 0, null, 1));
        // isEcoMode is nullable here but NOT NULL in facility_modules. Each table's entries must
        // follow its own CREATE statement, not the other table's.
        _columnsFacilities.put("isEcoMode", new c1.g_2.a_2("isEcoMode", "INTEGER", false, 0, null, 1));
        _columnsFacilities.put("sysctl_statussystemControllerTime", new c1.g_2.a_2("sysctl_statussystemControllerTime", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("sysctl_statusoutsideTemperature", new c1.g_2.a_2("sysctl_statusoutsideTemperature", "REAL", false, 0, null, 1));
        _columnsFacilities.put("qm_quickMode", new c1.g_2.a_2("qm_quickMode", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("qm_start", new c1.g_2.a_2("qm_start", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("qm_end", new c1.g_2.a_2("qm_end", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("qm_setpoint", new c1.g_2.a_2("qm_setpoint", "REAL", false, 0, null, 1));
        _columnsFacilities.put("qm_durationInHours", new c1.g_2.a_2("qm_durationInHours", "REAL", false, 0, null, 1));
        _columnsFacilities.put("away_quickMode", new c1.g_2.a_2("away_quickMode", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("away_start", new c1.g_2.a_2("away_start", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("away_end", new c1.g_2.a_2("away_end", "TEXT", false, 0, null, 1));
        _columnsFacilities.put("away_setpoint", new c1.g_2.a_2("away_setpoint", "REAL", false, 0, null, 1));
        _columnsFacilities.put("away_durationInHours", new c1.g_2.a_2("away_durationInHours", "REAL", false, 0, null, 1));
        final HashSet<c1.g_2.b_2> _foreignKeysFacilities = new HashSet<c1.g_2.b_2>(0);
        final HashSet<c1.g_2.d_2> _indicesFacilities = new HashSet<c1.g_2.d_2>(0);
        final c1.g_2 _infoFacilities = new c1.g_2("facilities", _columnsFacilities, _foreignKeysFacilities, _indicesFacilities);
        final c1.g_2 _existingFacilities = c1.g_2.a(db, "facilities");
        if (!_infoFacilities.equals(_existingFacilities)) {
          return new q0_2.b_2(false, "facilities(com.elvafen.remotecontrol.model.app.Facility).\n"
                  + " Expected:\n" + _infoFacilities + "\n"
                  + " Found:\n" + _existingFacilities);
        }
        final HashMap<String, c1.g_2.a_2> _columnsFacilityModules = new HashMap<String, c1.g_2.a_2>(33);
        // facility_modules is keyed on (type, id) in that order. So type gets key position 1 and
        // id gets position 2, even though id is listed first.
        _columnsFacilityModules.put("id", new c1.g_2.a_2("id", "TEXT", true, 2, null, 1));
        _columnsFacilityModules.put("type", new c1.g_2.a_2("type", "TEXT", true, 1, null, 1));
        _columnsFacilityModules.put("name", new c1.g_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("sortationIndex", new c1.g_2.a_2("sortationIndex", "INTEGER", false, 0, null, 1));
        _columnsFacilityModules.put("timeProgram", new c1.g_2.a_2("timeProgram", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("operationMode", new c1.g_2.a_2("operationMode", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("measuredTemperature", new c1.g_2.a_2("measuredTemperature", "REAL", false, 0, null, 1));
        // showCurrentTemperature is NOT NULL here but nullable in permanent_facility_module_data.
        // sortationIndex is the other way round.
        _columnsFacilityModules.put("showCurrentTemperature", new c1.g_2.a_2("showCurrentTemperature", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("daySetPoint", new c1.g_2.a_2("daySetPoint", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("manualSetpoint", new c1.g_2.a_2("manualSetpoint", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("setbackSetPoint", new c1.g_2.a_2("setbackSetPoint", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("humidity", new c1.g_2.a_2("humidity", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("isChildLockActive", new c1.g_2.a_2("isChildLockActive", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("hmipDevices", new c1.g_2.a_2("hmipDevices", "TEXT", true, 0, null, 1));
        _columnsFacilityModules.put("isSelected", new c1.g_2.a_2("isSelected", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("isWindowOpen", new c1.g_2.a_2("isWindowOpen", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("isEcoMode", new c1.g_2.a_2("isEcoMode", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("syncState", new c1.g_2.a_2("syncState", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("activeZoneFunction", new c1.g_2.a_2("activeZoneFunction", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("isHidden", new c1.g_2.a_2("isHidden", "INTEGER", true, 0, null, 1));
        _columnsFacilityModules.put("iconId", new c1.g_2.a_2("iconId", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("lastDataUpdate", new c1.g_2.a_2("lastDataUpdate", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("isManualCoolingActive", new c1.g_2.a_2("isManualCoolingActive", "INTEGER", false, 0, null, 1));
        _columnsFacilityModules.put("qm_quickMode", new c1.g_2.a_2("qm_quickMode", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("qm_start", new c1.g_2.a_2("qm_start", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("qm_end", new c1.g_2.a_2("qm_end", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("qm_setpoint", new c1.g_2.a_2("qm_setpoint", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("qm_durationInHours", new c1.g_2.a_2("qm_durationInHours", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("away_quickMode", new c1.g_2.a_2("away_quickMode", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("away_start", new c1.g_2.a_2("away_start", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("away_end", new c1.g_2.a_2("away_end", "TEXT", false, 0, null, 1));
        _columnsFacilityModules.put("away_setpoint", new c1.g_2.a_2("away_setpoint", "REAL", false, 0, null, 1));
        _columnsFacilityModules.put("away_durationInHours", new c1.g_2.a_2("away_durationInHours", "REAL", false, 0, null, 1));
        final HashSet<c1.g_2.b_2> _foreignKeysFacilityModules = new HashSet<c1.g_2.b_2>(0);
        final HashSet<c1.g_2.d_2> _indicesFacilityModules = new HashSet<c1.g_2.d_2>(0);
        final c1.g_2 _infoFacilityModules = new c1.g_2("facility_modules", _columnsFacilityModules, _foreignKeysFacilityModules, _indicesFacilityModules);
        final c1.g_2 _existingFacilityModules = c1.g_2.a(db, "facility_modules");
        if (!_infoFacilityModules.equals(_existingFacilityModules)) {
          return new q0_2.b_2(false, "facility_modules(com.elvafen.remotecontrol.model.app.FacilityModule).\n"
                  + " Expected:\n" + _infoFacilityModules + "\n"
                  + " Found:\n" + _existingFacilityModules);
        }
        final HashMap<String, c1.g_2.a_2> _columnsAppConfig = new HashMap<String, c1.g_2.a_2>(2);
        _columnsAppConfig.put("id", new c1.g_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsAppConfig.put("realmRoomImagesMigrated", new c1.g_2.a_2("realmRoomImagesMigrated", "INTEGER", true, 0, null, 1));
        final HashSet<c1.g_2.b_2> _foreignKeysAppConfig = new HashSet<c1.g_2.b_2>(0);
        final HashSet<c1.g_2.d_2> _indicesAppConfig = new HashSet<c1.g_2.d_2>(0);
        final c1.g_2 _infoAppConfig = new c1.g_2("app_config", _columnsAppConfig, _foreignKeysAppConfig, _indicesAppConfig);
        final c1.g_2 _existingAppConfig = c1.g_2.a(db, "app_config");
        if (!_infoAppConfig.equals(_existingAppConfig)) {
          return new q0_2.b_2(false, "app_config(com.elvafen.remotecontrol.model.app.AppConfig).\n"
                  + " Expected:\n" + _infoAppConfig + "\n"
                  + " Found:\n" + _existingAppConfig);
        }
        final HashMap<String, c1.g_2.a_2> _columnsInstaller = new HashMap<String, c1.g_2.a_2>(7);
        _columnsInstaller.put("serialNumber", new c1.g_2.a_2("serialNumber", "TEXT", true, 1, null, 1));
        _columnsInstaller.put("companyName", new c1.g_2.a_2("companyName", "TEXT", false, 0, null, 1));
        _columnsInstaller.put("firstName", new c1.g_2.a_2("firstName", "TEXT", false, 0, null, 1));
        _columnsInstaller.put("lastName", new c1.g_2.a_2("lastName", "TEXT", false, 0, null, 1));
        _columnsInstaller.put("phone", new c1.g_2.a_2("phone", "TEXT", false, 0, null, 1));
        _columnsInstaller.put("mobile", new c1.g_2.a_2("mobile", "TEXT", false, 0, null, 1));
        _columnsInstaller.put("email", new c1.g_2.a_2("email", "TEXT", false, 0, null, 1));
        final HashSet<c1.g_2.b_2> _foreignKeysInstaller = new HashSet<c1.g_2.b_2>(1);
        // The arguments must match the installer CREATE clause exactly: parent table facilities,
        // CASCADE on delete, NO ACTION on update, and serialNumber mapped to serialNumber. A
        // different action string makes this table fail validation.
        _foreignKeysInstaller.add(new c1.g_2.b_2("facilities", "CASCADE", "NO ACTION", Arrays.asList("serialNumber"), Arrays.asList("serialNumber")));
        final HashSet<c1.g_2.d_2> _indicesInstaller = new HashSet<c1.g_2.d_2>(0);
        final c1.g_2 _infoInstaller = new c1.g_2("installer", _columnsInstaller, _foreignKeysInstaller, _indicesInstaller);
        final c1.g_2 _existingInstaller = c1.g_2.a(db, "installer");
        if (!_infoInstaller.equals(_existingInstaller)) {
          return new q0_2.b_2(false, "installer(com.elvafen.remotecontrol.model.app.InstallerInformation).\n"
                  + " Expected:\n" + _infoInstaller + "\n"
                  + " Found:\n" + _existingInstaller);
        }
        final HashMap<String, c1.g_2.a_2> _columnsHmipDevices = new HashMap<String, c1.g_2.a_2>(5);
        _columnsHmipDevices.put("name", new c1.g_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsHmipDevices.put("sgtin", new c1.g_2.a_2("sgtin", "TEXT", true, 1, null, 1));
        _columnsHmipDevices.put("deviceType", new c1.g_2.a_2("deviceType", "TEXT", true, 0, null, 1));
        _columnsHmipDevices.put("isBatteryLow", new c1.g_2.a_2("isBatteryLow", "INTEGER", true, 0, null, 1));
        _columnsHmipDevices.put("isOutOfReach", new c1.g_2.a_2("isOutOfReach", "INTEGER", true, 0, null, 1));
        final HashSet<c1.g_2.b_2> _foreignKeysHmipDevices = new HashSet<c1.g_2.b_2>(0);
        final HashSet<c1.g_2.d_2> _indicesHmipDevices = new HashSet<c1.g_2.d_2>(0);
        final c1.g_2 _infoHmipDevices = new c1.g_2("hmip_devices", _columnsHmipDevices, _foreignKeysHmipDevices, _indicesHmipDevices);
        final c1.g_2 _existingHmipDevices = c1.g_2.a(db, "hmip_devices");
        if (!_infoHmipDevices.equals(_existingHmipDevices)) {
          return new q0_2.b_2(false, "hmip_devices(com.elvafen.remotecontrol.model.app.HmipDevice).\n"
                  + " Expected:\n" + _infoHmipDevices + "\n"
                  + " Found:\n" + _existingHmipDevices);
        }
        final HashMap<String, c1.g_2.a_2> _columnsTimeProgramTemplate = new HashMap<String, c1.g_2.a_2>(5);
        // The key positions 1 to 4 follow the PRIMARY KEY order of time_program_template:
        // facilitySerial, name, facilityModuleType, facilityModuleId.
        _columnsTimeProgramTemplate.put("facilitySerial", new c1.g_2.a_2("facilitySerial", "TEXT", true, 1, null, 1));
        _columnsTimeProgramTemplate.put("name", new c1.g_2.a_2("name", "TEXT", true, 2, null, 1));
        _columnsTimeProgramTemplate.put("facilityModuleType", new c1.g_2.a_2("facilityModuleType", "TEXT", true, 3, null, 1));
        _columnsTimeProgramTemplate.put("facilityModuleId", new c1.g_2.a_2("facilityModuleId", "TEXT", true, 4, null, 1));
        _columnsTimeProgramTemplate.put("timeProgram", new c1.g_2.a_2("timeProgram", "TEXT", true, 0, null, 1));
        final HashSet<c1.g_2.b_2> _foreignKeysTimeProgramTemplate = new HashSet<c1.g_2.b_2>(0);
        final HashSet<c1.g_2.d_2> _indicesTimeProgramTemplate = new HashSet<c1.g_2.d_2>(0);
        final c1.g_2 _infoTimeProgramTemplate = new c1.g_2("time_program_template", _columnsTimeProgramTemplate, _foreignKeysTimeProgramTemplate, _indicesTimeProgramTemplate);
        final c1.g_2 _existingTimeProgramTemplate = c1.g_2.a(db, "time_program_template");
        if (!_infoTimeProgramTemplate.equals(_existingTimeProgramTemplate)) {
          return new q0_2.b_2(false, "time_program_template(com.elvafen.remotecontrol.model.app.TimeProgramTemplate).\n"
                  + " Expected:\n" + _infoTimeProgramTemplate + "\n"
                  + " Found:\n" + _existingTimeProgramTemplate);
        }
        final HashMap<String, c1.g_2.a_2> _columnsUser = new HashMap<String, c1.g_2.a_2>(14);
        _columnsUser.put("username", new c1.g_2.a_2("username", "TEXT", true, 1, null, 1));
        _columnsUser.put("email", new c1.g_2.a_2("email", "TEXT", false, 0, null, 1));
        _columnsUser.put("allowMarketingInformation", new c1.g_2.a_2("allowMarketingInformation", "INTEGER", true, 0, null, 1));
        _columnsUser.put("salutationId", new c1.g_2.a_2("salutationId", "INTEGER", false, 0, null, 1));
        _columnsUser.put("firstName", new c1.g_2.a_2("firstName", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastName", new c1.g_2.a_2("lastName", "TEXT", false, 0, null, 1));
        _columnsUser.put("mobilePhone", new c1.g_2.a_2("mobilePhone", "TEXT", false, 0, null, 1));
        _columnsUser.put("sendPushNotifications", new c1.g_2.a_2("sendPushNotifications", "INTEGER", false, 0, null, 1));
        _columnsUser.put("guidedStepsSeen", new c1.g_2.a_2("guidedStepsSeen", "TEXT", true, 0, null, 1));
        _columnsUser.put("street", new c1.g_2.a_2("street", "TEXT", false, 0, null, 1));
        _columnsUser.put("additional", new c1.g_2.a_2("additional", "TEXT", false, 0, null, 1));
        _columnsUser.put("zipCode", new c1.g_2.a_2("zipCode", "TEXT", false, 0, null, 1));
        _columnsUser.put("city", new c1.g_2.a_2("city", "TEXT", false, 0, null, 1));
        _columnsUser.put("country", new c1.g_2.a_2("country", "TEXT", false, 0, null, 1));
        final HashSet<c1.g_2.b_2> _foreignKeysUser = new HashSet<c1.g_2.b_2>(0);
        final HashSet<c1.g_2.d_2> _indicesUser = new HashSet<c1.g_2.d_2>(0);
        final c1.g_2 _infoUser = new c1.g_2("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final c1.g_2 _existingUser = c1.g_2.a(db, "user");
        if (!_infoUser.equals(_existingUser)) {
          return new q0_2.b_2(false, "user(com.elvafen.remotecontrol.model.app.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, c1.g_2.a_2> _columnsReportItems = new HashMap<String, c1.g_2.a_2>(13);
        _columnsReportItems.put("key", new c1.g_2.a_2("key", "TEXT", true, 1, null, 1));
        _columnsReportItems.put("deviceId", new c1.g_2.a_2("deviceId", "TEXT", true, 0, null, 1));
        _columnsReportItems.put("deviceName", new c1.g_2.a_2("deviceName", "TEXT", true, 0, null, 1));
        _columnsReportItems.put("type", new c1.g_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsReportItems.put("name", new c1.g_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsReportItems.put("value", new c1.g_2.a_2("value", "REAL", false, 0, null, 1));
        _columnsReportItems.put("unit", new c1.g_2.a_2("unit", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("valueType", new c1.g_2.a_2("valueType", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("function", new c1.g_2.a_2("function", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("energyType", new c1.g_2.a_2("energyType", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("from", new c1.g_2.a_2("from", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("to", new c1.g_2.a_2("to", "TEXT", false, 0, null, 1));
        _columnsReportItems.put("syncState", new c1.g_2.a_2("syncState", "TEXT", false, 0, null, 1));
        final HashSet<c1.g_2.b_2> _foreignKeysReportItems = new HashSet<c1.g_2.b_2>(0);
        final HashSet<c1.g_2.d_2> _indicesReportItems = new HashSet<c1.g_2.d_2>(0);
        final c1.g_2 _infoReportItems = new c1.g_2("report_items", _columnsReportItems, _foreignKeysReportItems, _indicesReportItems);
        final c1.g_2 _existingReportItems = c1.g_2.a(db, "report_items");
        if (!_infoReportItems.equals(_existingReportItems)) {
          return new q0_2.b_2(false, "report_items(com.elvafen.remotecontrol.model.app.report.ReportItem).\n"
                  + " Expected:\n" + _infoReportItems + "\n"
                  + " Found:\n" + _existingReportItems);
        }
        final HashMap<String, c1.g_2.a_2> _columnsApiSyncStates = new HashMap<String, c1.g_2.a_2>(3);
        _columnsApiSyncStates.put("resourceLink", new c1.g_2.a_2("resourceLink", "TEXT", true, 1, null, 1));
        _columnsApiSyncStates.put("state", new c1.g_2.a_2("state", "TEXT", true, 0, null, 1));
        _columnsApiSyncStates.put("timestamp", new c1.g_2.a_2("timestamp", "INTEGER", false, 0, null, 1));
        final HashSet<c1.g_2.b_2> _foreignKeysApiSyncStates = new HashSet<c1.g_2.b_2>(0);
        final HashSet<c1.g_2.d_2> _indicesApiSyncStates = new HashSet<c1.g_2.d_2>(0);
        final c1.g_2 _infoApiSyncStates = new c1.g_2("api_sync_states", _columnsApiSyncStates, _foreignKeysApiSyncStates, _indicesApiSyncStates);
        final c1.g_2 _existingApiSyncStates = c1.g_2.a(db, "api_sync_states");
        if (!_infoApiSyncStates.equals(_existingApiSyncStates)) {
          return new q0_2.b_2(false, "api_sync_states(com.elvafen.remotecontrol.model.app.ApiResourceState).\n"
                  + " Expected:\n" + _infoApiSyncStates + "\n"
                  + " Found:\n" + _existingApiSyncStates);
        }
        final HashMap<String, c1.g_2.a_2> _columnsHvacMessages = new HashMap<String, c1.g_2.a_2>(8);
        // hvac_messages has a three-part key. Two messages differing only in title, description or
        // hint share one row.
        _columnsHvacMessages.put("type", new c1.g_2.a_2("type", "TEXT", true, 1, null, 1));
        _columnsHvacMessages.put("deviceName", new c1.g_2.a_2("deviceName", "TEXT", true, 2, null, 1));
        _columnsHvacMessages.put("statusCode", new c1.g_2.a_2("statusCode", "TEXT", true, 3, null, 1));
        _columnsHvacMessages.put("title", new c1.g_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsHvacMessages.put("description", new c1.g_2.a_2("description", "TEXT", false, 0, null, 1));
        _columnsHvacMessages.put("timestamp", new c1.g_2.a_2("timestamp", "INTEGER", false, 0, null, 1));
        _columnsHvacMessages.put("hint", new c1.g_2.a_2("hint", "TEXT", false, 0, null, 1));
        _columnsHvacMessages.put("syncState", new c1.g_2.a_2("syncState", "TEXT", false, 0, null, 1));
        final HashSet<c1.g_2.b_2> _foreignKeysHvacMessages = new HashSet<c1.g_2.b_2>(0);
        final HashSet<c1.g_2.d_2> _indicesHvacMessages = new HashSet<c1.g_2.d_2>(0);
        final c1.g_2 _infoHvacMessages = new c1.g_2("hvac_messages", _columnsHvacMessages, _foreignKeysHvacMessages, _indicesHvacMessages);
        final c1.g_2 _existingHvacMessages = c1.g_2.a(db, "hvac_messages");
        if (!_infoHvacMessages.equals(_existingHvacMessages)) {
          return new q0_2.b_2(false, "hvac_messages(com.elvafen.remotecontrol.model.app.HvacMessage).\n"
                  + " Expected:\n" + _infoHvacMessages + "\n"
                  + " Found:\n" + _existingHvacMessages);
        }
        final HashMap<String, c1.g_2.a_2> _columnsPermanentFacilityModuleData = new HashMap<String, c1.g_2.a_2>(5);
        _columnsPermanentFacilityModuleData.put("facilitySerialNumber", new c1.g_2.a_2("facilitySerialNumber", "TEXT", true, 1, null, 1));
        _columnsPermanentFacilityModuleData.put("moduleType", new c1.g_2.a_2("moduleType", "TEXT", true, 2, null, 1));
        _columnsPermanentFacilityModuleData.put("moduleId", new c1.g_2.a_2("moduleId", "TEXT", true, 3, null, 1));
        _columnsPermanentFacilityModuleData.put("sortationIndex", new c1.g_2.a_2("sortationIndex", "INTEGER", true, 0, null, 1));
        _columnsPermanentFacilityModuleData.put("showCurrentTemperature", new c1.g_2.a_2("showCurrentTemperature", "INTEGER", false, 0, null, 1));
        final HashSet<c1.g_2.b_2> _foreignKeysPermanentFacilityModuleData = new HashSet<c1.g_2.b_2>(0);
        final HashSet<c1.g_2.d_2> _indicesPermanentFacilityModuleData = new HashSet<c1.g_2.d_2>(0);
        final c1.g_2 _infoPermanentFacilityModuleData = new c1.g_2("permanent_facility_module_data", _columnsPermanentFacilityModuleData, _foreignKeysPermanentFacilityModuleData, _indicesPermanentFacilityModuleData);
        final c1.g_2 _existingPermanentFacilityModuleData = c1.g_2.a(db, "permanent_facility_module_data");
        if (!_infoPermanentFacilityModuleData.equals(_existingPermanentFacilityModuleData)) {
          return new q0_2.b_2(false, "permanent_facility_module_data(com.elvafen.remotecontrol.model.app.PermanentFacilityModuleData).\n"
                  + " Expected:\n" + _infoPermanentFacilityModuleData + "\n"
                  + " Found:\n" + _existingPermanentFacilityModuleData);
        }
        // Only reached when all eleven tables matched their expected descriptions.
        return new q0_2.b_2(true, null);
      }

      @Override
      public void e(final d1.b_2 db) {
      }
    }, "b07bc7040799d401152463a221a6b7d8", "135f8cf046d302fc716b10c8c2092f74");
    final d1.c_2.b_2 _sqliteConfig = d1.c_2.b_2.a(configuration.b)
        .c(configuration.c)
        .b(_openCallback)
        .a();
    final d1.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected v_2 h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new v_2(this, _shadowTablesMap, _viewTables, "facilities","facility_modules","app_config","installer","hmip_devices","time_program_template","user","report_items","api_sync_states","hvac_messages","permanent_facility_module_data");
  }

  @Override
  public void f() {
    super.c();
    final d1.b_2 _db = super.n().m0();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.n("PRAGMA foreign_keys = FALSE");
      }
      super.e();
      if (_supportsDeferForeignKeys) {
        // With deferred checks, the eleven deletes below can run in any order. Foreign keys are
        // checked only at commit, when installer and facilities are both empty.
        _db.n("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deleting facilities also cascades to installer rows while foreign keys are on. The
      // explicit installer delete still covers the pre-Lollipop path, where foreign keys are off.
      _db.n("DELETE FROM `facilities`");
      _db.n("DELETE FROM `facility_modules`");
      _db.n("DELETE FROM `app_config`");
      _db.n("DELETE FROM `installer`");
      _db.n("DELETE FROM `hmip_devices`");
      _db.n("DELETE FROM `time_program_template`");
      _db.n("DELETE FROM `user`");
      _db.n("DELETE FROM `report_items`");
      _db.n("DELETE FROM `api_sync_states`");
      _db.n("DELETE FROM `hvac_messages`");
      _db.n("DELETE FROM `permanent_facility_module_data`");
      super.D();
    } finally {
      // This runs even if a delete throws. On old platforms, foreign keys are therefore always
      // switched back on, so the cascade from facilities to installer keeps working on this
      // connection.
      super.j();
      if (!_supportsDeferForeignKeys) {
        _db.n("PRAGMA foreign_keys = TRUE");
      }
      // The checkpoint result is never read. It is closed immediately so the result object is not
      // left open.
      _db.p0("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction, so it runs only when I() is false.
      if (!_db.I()) {
        _db.n("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FacilityDao.class, FacilityDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FacilityModuleDao.class, FacilityModuleDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppConfigDao.class, AppConfigDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(InstallerDao.class, InstallerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RepeaterDao.class, RepeaterDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TimeProgramTemplateDao.class, TimeProgramTemplateDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, HvacMessageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReportItemDao.class, ReportItemDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(HmipDeviceDao.class, HmipDeviceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PermanentFacilityModuleDataDao.class, PermanentFacilityModuleDataDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ResourceStateDao.class, ResourceStateDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AppConfigDao getAppConfigDao() {
    if (_appConfigDao != null) {
      return _appConfigDao;
    } else {
      synchronized(this) {
        if(_appConfigDao == null) {
          _appConfigDao = new AppConfigDaoImpl(this);
        }
        return _appConfigDao;
      }
    }
  }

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

  @Override
  public HmipDeviceDao getSettingsDao() {
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      synchronized(this) {
        if(_settingsDao == null) {
          _settingsDao = new HmipDeviceDaoImpl(this);
        }
        return _settingsDao;
      }
    }
  }

  @Override
  public InstallerDao getReportDao() {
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

  @Override
  public UserDao getUserDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new HvacMessageDaoImpl(this);
        }
        return _userDao;
      }
    }
  }
}
