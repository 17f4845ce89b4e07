/*
 * Saves and restores the game's state as MIDP RecordStores, each holding a single record with id
 * 1. A slot is spread over several stores: the main slot record, an actor record, a hero level and
 * gold record, and companion records written by other classes. saveSlot and restoreSlot must walk
 * the main record in exactly the same field order, because the record carries no field tags.
 * loadSlot reads only the leading summary ints of a slot, for slot selection. The class also rolls
 * item drops from static per-type tables, using a roll kept between calls.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;

import unnamed.PlayerStats;
import unnamed.GameContext;
import unnamed.HeroBag;
import unnamed.MapData;
import unnamed.ShopMenu;
import unnamed.SpriteDraw;

/**
 * Saves and loads the game state in MIDP RecordStores: a global record, a summary and the full
 * state of each slot, the occupation flags, the player actor and the hero level / money record.
 *
 * Serialization order within a slot record must be the same on save and on load.
 */
public final class SaveManager {

    // ── Fields ────────────────────────────────────────────────────────

    public static boolean enabled = false;
    static boolean menuFlag = false;
    static int lives = 0;
    static int SLOT_COUNT = 20;

    /**
     * Per-type tables rolled by rollDrops(Sprite). [group][0][0][0] is the sprite type; every
     * following entry starts with the id passed to spawnAt, then rows of
     * {chance, minLevel, maxLevel, arg, arg, arg}, where -1 leaves that level bound open.
     */
    private static int[][][][] dropTables;

    /** Last roll of SpriteDraw.randomInt(100), checked against the next eligible chance. */
    private static int pendingRoll;

    /** Bytes serialised with each slot and cleared by resetAll. */
    private static byte[] savedBytes;

    /** RMS record-name prefix for this game's save records. */
    public static String rmsName;

    // ── Slot state ──────────────────────────────────────────────────

    /** True for a slot whose record was saved or read successfully. */
    static boolean[]       slotSaved;
    /** Month of the last save of each slot. */
    private static int[] saveMonth;
    /** Day of month of the last save of each slot. */
    private static int[] saveDay;
    /** Hour (0..23) of the last save of each slot. */
    static int[] saveHour;
    /** Minute of the last save of each slot. */
    static int[]   saveMinute;
    private static int[] slotLives;
    /**
     * Per-slot value kept as the sixth int of the slot record; in this class it is only filled by
     * loadSlot and restoreSlot.
     */
    private static int[] csrc;
    /** slotLevel[slot][0] = hero level stored with the slot. */
    static int[][]   slotLevel;
    /**
     * Filled by loadSlot from the eighth int of the slot record, which saveSlot writes from
     * MainScreen.unlockedDifficulty.
     */
    private static int[] slotBonus;
    /**
     * Ninth int of the slot record: PlayerStats.getTotalPower() at the time of the save.
     */
    static int[] slotPower;
    /**
     * Slot that restoreSlot last read completely, or -1 before any restore and after loadActor
     * fails.
     */
    static int     restoredSlot = -1;

    public static boolean loaded = false;

    // ===== Reset-to-new-game =====

    /**
     * Wipes the run state back to a fresh start and gives the three starting items.
     * With hardReset every hero level is set back to 1.
     */
    static void resetAll(boolean hardReset) {
        // Rows are set to null but the equipment array itself is kept, so its length survives the
        // reset.
        for (int index = 0; index < PlayerStats.equipment.length; index++) PlayerStats.equipment[index] = null;
        MainScreen.menuDepth = 0;
        fill(PlayerStats.hp, 0);
        fill(PlayerStats.sp,  0);
        fill(PlayerStats.exp, 0);
        // savedBytes is also part of the slot record, so a reset followed by a save stores 26 zero
        // bytes.
        for (int t = 0; t < savedBytes.length; t++) savedBytes[t] = 0;
        // Levels are reset before the heal below so that getMaxHp and getMaxSp see the new level.
        if (hardReset) fill(PlayerStats.level, 1);
        PlayerStats.healHp(0, PlayerStats.getMaxHp(0));
        PlayerStats.restoreSp(0, PlayerStats.getMaxSp(0));
        // The bag is cleared first so the three items below go into an emptied bag.
        HeroBag.clear();
		GameContext.resetTasks();
        HeroBag.addItem(58, 1, 0, 10);
        HeroBag.addItem(59, 1, 0, 10);
        HeroBag.addItem(60, 1, 0, 10);
    }

    private static void fill(int[] array, int value) {
        for (int i = 0; i < array.length; i++) array[i] = value;
    }

    /** Closes a record store that a failed write left open. */
    public static void closeStore(RecordStore store) {
        // Accepts null, and swallows any close error, because callers use it from their own catch
        // blocks.
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Hit points for a level: (longRange ? level*80-900 : level*12) * 3.
     */
    static int hitPointsFor(int level, boolean longRange) {
        // Worked example: level 20 long-range gives (1600 - 900) * 3 = 2100, while level 12 gives
        // (960 - 900) * 3 = 180. The long-range result is positive only from level 12 up. A
        // short-range level 20 gives 20 * 12 * 3 = 720.
        if (longRange) return (level * 80 - 900) * 3;
        return (level * 12) * 3;
    }

    /**
     * Attack power from the sprite's level: level*4 for a long-range sprite, level*6+5 otherwise.
     */
    static int attackPower(Sprite sprite) {
        // The shift by 2 multiplies by 4, so power 10 gives 40 when long-range and 10 * 6 + 5 = 65
        // otherwise.
        return sprite.longRange ? (sprite.power << 2) : (sprite.power * 6 + 5);
    }

    /** rollLootAmount(n) = (n + SpriteDraw.randomInt(n + 1) + 1) / 2. */
    static  int rollLootAmount(int n) {
        // Integer division rounds down. For n = 10, a roll of 0 gives (10 + 0 + 1) / 2 = 5, and a
        // roll of 10 gives 21 / 2 = 10.
        return (n + SpriteDraw.randomInt(n + 1) + 1) / 2;
    }

    /**
     * Finds the table of the sprite's type; for each of its entries the first row whose level
     * range holds the sprite's level is rolled, and on success the entry's id is spawned.
     * The check uses the previous roll, then a new roll is taken.
     */
    static void rollDrops(Sprite sprite) {
        for (int si = 0; si < dropTables.length; si++) {
            // Only the first group whose type matches is used; the return at the end of the loop
            // body stops the search after it.
            if (dropTables[si][0][0][0] != sprite.type) continue;
            // Entry 0 is the header holding the type. In every later entry, row 0 holds only the
            // spawn id, so the row loop starts at 1.
            for (int entry = 1; entry < dropTables[si].length; entry++) {
                for (int row = 1; row < dropTables[si][entry].length; row++) {
                    boolean anyMinLevel = false;
                    boolean anyMaxLevel = false;
                    // A -1 bound turns that side of the range check off. For example, {45, 61, -1,
                    // ...} matches every level from 61 up.
                    if (dropTables[si][entry][row][1] == -1) anyMinLevel = true;
                    if (dropTables[si][entry][row][2] == -1) anyMaxLevel = true;
                    if (sprite.power < dropTables[si][entry][row][1] && !anyMinLevel) continue;
                    if (sprite.power > dropTables[si][entry][row][2] && !anyMaxLevel) continue;
                    boolean spawn;
                    int chance = dropTables[si][entry][row][0];
                    // The chance is tested against the roll left by the previous check, not a
                    // fresh one. With pendingRoll 7 and chance 10, the item spawns. A chance of 0
                    // can never pass, because pendingRoll would have to be both at least 0 and
                    // below 0.
                    if (pendingRoll >= 0 && pendingRoll < chance) {
                        // A new roll is drawn whether or not the check passed, so each eligible
                        // row uses up exactly one roll.
                        pendingRoll = SpriteDraw.randomInt(100);
                        spawn = true;
                    } else {
                        pendingRoll = SpriteDraw.randomInt(100);
                        spawn = false;
                    }
                    if (spawn) {
                        // The id comes from row 0 of the entry, and the three arguments from
                        // columns 3 to 5 of the matched row.
                        sprite.spawnItemDrop(dropTables[si][entry][0][0], 
                        dropTables[si][entry][row][3],
                        dropTables[si][entry][row][4],
                        dropTables[si][entry][row][5],-1);
                    }
                    // Only the first row whose range holds the level is considered. When ranges
                    // share a level, as with {16, 33} and {33, -1} at level 33, the earlier row
                    // wins. A level that falls in no row consumes no roll.
                    break;
                }
            }
            return;
        }
    }

    /**
     * Reads the single global int into MainScreen.unlockedDifficulty. Returns true only when the
     * global store already held a record, and false when it was empty or any read failed.
     */
    public static boolean loadGlobal() {
      RecordStore store = null;
      try {
          // Passing true creates the store when it is missing, so a first run finds zero records
          // rather than failing.
          store = javax.microedition.rms.RecordStore.openRecordStore("new" + rmsName, true);
          if (store.getNumRecords() > 0) {
              byte[] record = store.getRecord(1);
              ByteArrayInputStream stream = new ByteArrayInputStream(record);
              DataInputStream in = new DataInputStream(stream);
              MainScreen.unlockedDifficulty = in.readInt();
              stream.close();
              in.close();
              store.closeRecordStore();
              return true;
          }
          store.closeRecordStore();
      } catch (Exception e) {
          System.out.println("isSave:" + e.toString());
      }
      return false;
  }

    /**
     * Writes MainScreen.unlockedDifficulty as the only int of the global record, the value
     * loadGlobal reads back.
     */
    public static void saveGlobal() {
        byte[] data = null;
    
        try {
         java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
         java.io.DataOutputStream out = new java.io.DataOutputStream(buffer);
            
                out.writeInt(MainScreen.unlockedDifficulty);
             data = buffer.toByteArray();
              buffer.close();
              out.close();
         
        
     } catch (Exception e) {
     }
     
     RecordStore store = null;
     try {
         // Record 1 is overwritten once it exists; otherwise addRecord creates it, and because RMS
         // record ids start at 1 it becomes record 1. Either way the store keeps exactly one
         // record.
         if ((store = RecordStore.openRecordStore(new StringBuffer("new").append(rmsName).toString(), true)).getNumRecords() > 0) {
         store.setRecord(1, data, 0, data.length);
         } else {
         store.addRecord(data, 0, data.length);
         }
   
      store.closeRecordStore();
  } catch (Exception e) {
      closeStore(store);
  }
}

    /**
     * Reads only the nine leading ints of a slot record into the per-slot summary arrays, without
     * touching the rest. It also overwrites MainScreen.selectedJob, and through loadMoney the hero
     * level and gold. slot must index the three-element slot arrays, 0 to 2.
     */
    public static boolean loadSlot(int slot) {
     RecordStore store = null;
     
   try {
   if ((store = RecordStore.openRecordStore((new StringBuffer(String.valueOf(rmsName))).append(slot).toString(), true)).getNumRecords() > 0) {
   byte[] record = store.getRecord(1);
   ByteArrayInputStream stream;
   DataInputStream in = new DataInputStream(stream = new ByteArrayInputStream(record));
     // Must follow the write order in saveSlot: month, day, hour, minute, scene id, the sixth
     // per-slot int, job, difficulty, total power.
     saveMonth[slot] = in.readInt();
   saveDay[slot] = in.readInt();
   saveHour[slot] = in.readInt();
   saveMinute[slot] = in.readInt();
  slotLives[slot] = in.readInt();
  csrc[slot] = in.readInt();
   // This assigns the live selected job rather than a per-slot array, so browsing a slot changes
   // the current selection.
   MainScreen.selectedJob = in.readInt();
   slotBonus[slot] = in.readInt();
   slotPower[slot] = in.readInt();
   slotSaved[slot] = true;
   // This reads a separate store, so it does not move the position in this record's stream.
   loadMoney(slot);
  stream.close();
   in.close();
   store.closeRecordStore();
    return true;
   }

   store.closeRecordStore();
   } catch (Exception e) {
   System.out.println((new StringBuffer("isSave:")).append(e.toString()).toString());
   }

   // Reached on an empty store or any exception, so a slot whose record cannot be parsed counts as
   // unsaved.
   slotSaved[slot] = false;
   return false;
 }

    /**
     * Save Occupation progress
     */

    public static void saveOccupation() {
      // Writes one boolean per MainScreen.jobsUnlocked entry into the Occupation store, with no
      // count in front. loadOccupation therefore depends on the array having the same length on
      // both sides.
      byte[] data = null;
      
      try {
       java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
       DataOutputStream out = new DataOutputStream(buffer);
       int i = 0;

      while (true) {
      if (i < MainScreen.jobsUnlocked.length){ 
      out.writeBoolean(MainScreen.jobsUnlocked[i]);
       ++i;
       
       } else {
        data = buffer.toByteArray();
        buffer.close();
        out.close();
      break;
        
        }
      }
      
     } catch (Exception e) {
     }
     
 RecordStore store = null;
 try {
  
         if ((store = RecordStore.openRecordStore((new StringBuffer(String.valueOf(rmsName))).append("Occupation").toString(), true)).getNumRecords() > 0) {
         store.setRecord(1, data, 0, data.length);
         } else {
          store.addRecord(data, 0, data.length);
          }
         
          store.closeRecordStore();
        
    
} catch (Exception e) {
   closeStore(store);
   }
    
    
}

/**
 * Load Occupation progress
 */

public static void loadOccupation() {
  // Reads back one boolean per jobsUnlocked entry. If the record holds fewer booleans than that,
  // readBoolean throws and the exception is caught and printed, leaving the entries already read
  // updated and the rest unchanged.
  RecordStore store = null;
  
try {
 if ((store = RecordStore.openRecordStore((new StringBuffer(String.valueOf(rmsName))).append("Occupation").toString(), true)).getNumRecords() > 0) {
 byte[] bin = store.getRecord(1);
 ByteArrayInputStream stream;
 DataInputStream in = new DataInputStream(stream = new ByteArrayInputStream(bin));
 int i = 0;

while (true) {
if (i < MainScreen.jobsUnlocked.length) {
  MainScreen.jobsUnlocked[i] = in.readBoolean();
  ++i;
} else {
  stream.close();
  in.close();
 store.closeRecordStore();
   // Nulling the reference keeps the check after the loop from closing the store a second time.
   store = null;
 break;
}
 }
}
if (store != null) store.closeRecordStore();
} catch (Exception e) {
   System.out.println((new StringBuffer("save:")).append(e.toString()).toString());
  }
}


    /**
     * Builds the full slot record in memory, writes it as record 1 of rmsName plus the slot
     * number, then saves the companion records. restoreSlot must read every field below in the
     * same order and with the same widths (short, int, byte or boolean).
     */
    public static void saveSlot(int slot) {
      byte[] bin = null;
      
     try {
      java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
      DataOutputStream serializer = new DataOutputStream(buffer);
      Date date = new Date();
      java.util.Calendar cal;
      (cal = Calendar.getInstance()).setTime(date);
      // Calendar field 2 is MONTH, which counts from 0, hence the +1. Field 5 is DAY_OF_MONTH.
      saveMonth[slot] = cal.get(2) +1;
      saveDay[slot] = cal.get(5) ;
      // HOUR (field 10) runs from 0 to 11, and AM_PM (field 9) is 0 or 1, so the sum gives a 0 to
      // 23 hour. For example, 3 PM is 3 + 1 * 12 = 15.
      saveHour[slot] = cal.get(10) + cal.get(9) * 12;
      saveMinute[slot] = cal.get(12) ;
      // The scene id is also kept in slotLives so the summary is current without rereading the
      // record.
      slotLives[slot] = GameState.sceneId;
      // Writes the level and gold store first and refreshes slotLevel for this slot.
      saveMoney(slot);
      serializer.writeInt(saveMonth[slot]);
      serializer.writeInt(saveDay[slot]);
      serializer.writeInt(saveHour[slot]);
      serializer.writeInt(saveMinute[slot]);
      serializer.writeInt(GameState.sceneId);
      serializer.writeInt(csrc[slot]);
      serializer.writeInt(MainScreen.selectedJob);
      // In the slot record this position holds the difficulty, and loadSlot reads it into
      // slotBonus.
      serializer.writeInt(MainScreen.unlockedDifficulty);
      serializer.writeInt(PlayerStats.getTotalPower());
      int row;

      // The door grid uses shorts for both counts and cells. A null grid or null row is written as
      // a count of 0, and restoreSlot rebuilds both an empty row and a null row as null. Counts
      // must fit a signed short, at most 32767. Example: {{1, 2}, null} is written as 2, 2, 1, 2,
      // 0.
      if (MapData.doorGrid != null){
      serializer.writeShort(MapData.doorGrid.length);
        row = 0;
        
      // The nested loops only walk the rows once; break label949 leaves both when the last row is
      // done.
      label949:
      {
      while (true) {
      while (true) {
        if (row < MapData.doorGrid.length){
       if (MapData.doorGrid[row] != null){
       serializer.writeShort(MapData.doorGrid[row].length);
             int column = 0;
             
               while (true) {
               if (column < MapData.doorGrid[row].length){
                   serializer.writeShort(MapData.doorGrid[row][column]);
                   ++column;
                  
                } else {
                   break;
                 }
               }
             } else {
               serializer.writeShort(0);
             }
            
            ++row;
               
             } else {
               break label949;
               
             }
           }
         }
       }
       } else serializer.writeShort(0);

       // The door changes use short counts but int values, unlike the grid above.
       if (MainScreen.doorChanges != null) {
         serializer.writeShort(MainScreen.doorChanges.length);
         
        for (row = 0; row < MainScreen.doorChanges.length; ++row) {
          if (MainScreen.doorChanges[row] != null){
            serializer.writeShort(MainScreen.doorChanges[row].length);
              for (int column = 0; column < MainScreen.doorChanges[row].length; ++column){
                serializer.writeInt(MainScreen.doorChanges[row][column]);}
              } else {
                serializer.writeShort(0);
              }
            }
     } else serializer.writeShort(0);

     // The started script ids, and every later array, use an int count; 0 stands for a null array.
     if (ScriptController.startedScriptIds != null) {
      serializer.writeInt(ScriptController.startedScriptIds.length);
      for (row = 0; row < ScriptController.startedScriptIds.length; ++row){
       serializer.writeInt(ScriptController.startedScriptIds[row]);
       }
     } else {
       serializer.writeInt(0);
     }

     // The bonuses are written with no count, so restoreSlot reads back exactly
     // PlayerStats.bonuses.length ints.
     for (row = 0; row < PlayerStats.bonuses.length; ++row){
       serializer.writeInt(PlayerStats.bonuses[row]);
      }

       if (PlayerStats.effects != null) {
         serializer.writeInt(PlayerStats.effects.length);
         for (row = 0; row < PlayerStats.effects.length; ++row) {
        if (PlayerStats.effects[row] != null) {
        serializer.writeInt(PlayerStats.effects[row].length);
        for (int column = 0; column < PlayerStats.effects[row].length; ++column){
         serializer.writeInt(PlayerStats.effects[row][column]);
        }
       } else {
           serializer.writeInt(0);
       }
      }
     } else {
       serializer.writeInt(0);
      }

     if (PlayerStats.equipment != null) {
      serializer.writeInt(PlayerStats.equipment.length);
      for (row = 0; row < PlayerStats.equipment.length; ++row) {
        if (PlayerStats.equipment[row] != null) {
         serializer.writeInt(PlayerStats.equipment[row].length);
         for (int column = 0; column < PlayerStats.equipment[row].length; ++column) {
          serializer.writeInt(PlayerStats.equipment[row][column]);
        }
      } else {
         serializer.writeInt(0);
      }
     }

    } else {
       serializer.writeInt(0);
      }

    if (PlayerStats.skills != null) {
    serializer.writeInt(PlayerStats.skills.length);
    for (row = 0; row < PlayerStats.skills.length; ++row) {
      if (PlayerStats.skills[row] != null) {
        serializer.writeInt(PlayerStats.skills[row].length);
        for (int column = 0; column < PlayerStats.skills[row].length; ++column){
         serializer.writeInt(PlayerStats.skills[row][column]);}
          } else {
        serializer.writeInt(0);
      }
   }
  } else {
    serializer.writeInt(0);
  }

  // Four ints follow that restoreSlot reads and discards: a 0, then the hero actor's x, y and
  // state.
  serializer.writeInt(0);
  serializer.writeInt(GameState.mapItems[0].xPos);
  serializer.writeInt(GameState.mapItems[0].getY());
  serializer.writeInt(GameState.mapItems[0].state);

  // Only entry 0 of hp, sp and exp is stored.
  serializer.writeInt(PlayerStats.hp[0]);
  serializer.writeInt(PlayerStats.sp[0]);
  serializer.writeInt(PlayerStats.exp[0]);

  // savedBytes is a fixed 26 bytes, written without a count.
  for (row = 0; row < savedBytes.length; ++row){
      serializer.writeByte(savedBytes[row]);
  }

  serializer.writeInt(SpriteManager.minX);
  serializer.writeInt(SpriteManager.maxX);
  serializer.writeInt(SpriteManager.minY);
  serializer.writeInt(SpriteManager.maxY);
  serializer.writeBoolean(SpriteManager.boundsLocked);
  // marketUnlocked is the last field; restoreSlot reads it just before closing the stream.
  serializer.writeBoolean(ShopMenu.marketUnlocked);
  bin = buffer.toByteArray();
  buffer.close();
  serializer.close();
  } catch (Exception e) {
  }
    
   RecordStore store = null;
   try {

   if ((store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(rmsName)).append(slot).toString(), true)).getNumRecords() > 0) {
    store.setRecord(1, bin, 0, bin.length);
   } else {
    store.addRecord(bin, 0, bin.length);
   }
  store.closeRecordStore();
  // Only set after the record was written and the store closed without an exception.
  slotSaved[slot] = true;
  } catch (Exception e) {
    closeStore(store);
  }

  // Companion records of this slot.
SmsPurchaseScreen.saveData();
  // The companion records below are written even if writing the main record failed.
  saveActor(slot);
  HeroBag.save(slot);
  GameContext.saveTasks(slot);
  ShopMenu.saveRecords(slot);
  }

    /**
 * Restores the full state of a slot.
 */

public static boolean restoreSlot(int slot) {
  // The companion records are loaded before the main record, so they are restored even when the
  // main record turns out to be missing.
  SmsPurchaseScreen.loadData();
  HeroBag.load(slot);
  GameContext.loadTasks(slot);
  ShopMenu.loadRecords(slot);
  RecordStore store = null;
  
  try {
    if ((store = RecordStore.openRecordStore((new StringBuffer(String.valueOf(rmsName))).append(slot).toString(), true)).getNumRecords() > 0) {
      byte[] record = store.getRecord(1);
      ByteArrayInputStream stream;
      DataInputStream in = new DataInputStream(stream = new ByteArrayInputStream(record));
      // save date and time, only used by the slot summary
      in.readInt();
      in.readInt();
      in.readInt();
      in.readInt();
      // The fifth int goes back into GameState.sceneId, the same value saveSlot wrote.
      GameState.sceneId = in.readInt();
      csrc[slot] = in.readInt();
      // This reads the level and gold store; its position between the reads below does not affect
      // this stream.
      loadMoney(slot);
      MainScreen.selectedJob = in.readInt();
      MainScreen.unlockedDifficulty = in.readInt();
      slotPower[slot] = in.readInt();
      short count = in.readShort();
      // The grid is cleared first, so a stored count of 0 leaves it null.
      MapData.doorGrid = null;
      int row;
      short length;
      if (count != 0) {
         MapData.doorGrid = new short[count][];
         row = 0;
      while (true) {
        if (row < MapData.doorGrid.length) {
        // A row stored with length 0 stays null.
        if ((length = in.readShort()) != 0) {
          MapData.doorGrid[row] = new short[length];
          for (int column = 0; column < length; ++column) {  
               MapData.doorGrid[row][column] = in.readShort();
          }
        }

        ++row;
       } else {
          break;
       }
      }
    }

    // The door changes have a short row length but int cells, matching saveSlot.
    count = in.readShort();
    MainScreen.doorChanges = null;
    if (count != 0) {
       MainScreen.doorChanges = new int[count][];

    for (row = 0; row < MainScreen.doorChanges.length; ++row) {
      if ((length = in.readShort()) != 0) {
        MainScreen.doorChanges[row] = new int[length];
        for (int column = 0; column < length; ++column){
          MainScreen.doorChanges[row][column] = in.readInt();
        }
      }
   }
}

// The script ids have an int count; a count of 0 leaves the field null.
int size = in.readInt();
ScriptController.startedScriptIds = null;
int index = 0;
if (size != 0) {
ScriptController.startedScriptIds = new int[size];
  for (index = 0; index < size; ++index) {
ScriptController.startedScriptIds[index] = in.readInt();
  }
}

  // Reads as many ints as the current bonuses array holds, matching the count-less write in
  // saveSlot.
  for (index = 0; index < PlayerStats.bonuses.length; ++index){
      PlayerStats.bonuses[index] = in.readInt();
  }

  // The effects, equipment and skills below all have the same shape: an int row count, then each
  // row's int length and values, with 0 meaning null.
  size = in.readInt();
  PlayerStats.effects = null;
  if (size != 0) {
    PlayerStats.effects = new int[size][];
      row = 0;
      
      
      while (true) {
        if (row < PlayerStats.effects.length) {
          if ((index = in.readInt()) != 0) {
            PlayerStats.effects[row] = new int[index];
            for (int column = 0; column < index; ++column){
          PlayerStats.effects[row][column] = in.readInt();
    }
  }
      ++row;
    } else {
        break;
      }
}
  }

    size = in.readInt();
    PlayerStats.equipment = null;
    if (size != 0) {
      PlayerStats.equipment = new int[size][];
row = 0;
      while (true) {
        if (row < PlayerStats.equipment.length) {
        if ((index = in.readInt()) != 0) {
        PlayerStats.equipment[row] = new int[index];
        for (int column = 0; column < index; ++column){
          PlayerStats.equipment[row][column] = in.readInt();
         }
      }

          ++row;
        } else {
         break;
       }
  }
}

                 size = in.readInt();
                 PlayerStats.skills = null;
                 if (size != 0) {
                 PlayerStats.skills = new int[size][];
                 row = 0;
                 
              while (true) {
              if (row < PlayerStats.skills.length){
                 if ((index = in.readInt()) != 0) {
                    PlayerStats.skills[row] = new int[index];
                     for (int column = 0; column < index; ++column) {
                   PlayerStats.skills[row][column] = in.readInt();
                       }
                    }
                    ++row;
                  } else {
                   break;
                 }
               }
             }

        // These four ints are the placeholder and the actor x, y and state written by saveSlot;
        // they are skipped here.
        in.readInt();
        in.readInt();
        in.readInt();
        in.readInt();
        PlayerStats.hp[0] = in.readInt();
        PlayerStats.sp[0] = in.readInt();
        PlayerStats.exp[0] = in.readInt();

      // Reads exactly savedBytes.length bytes, 26, the same count saveSlot writes.
      for (index = 0; index < savedBytes.length; ++index){
      savedBytes[index] = in.readByte();
      }

        SpriteManager.minX = in.readInt();
        SpriteManager.maxX = in.readInt();
        SpriteManager.minY = in.readInt();
        SpriteManager.maxY = in.readInt();
        SpriteManager.boundsLocked = in.readBoolean();
       // The saved copies are set to the just-read bounds, so the saved bounds and the live bounds
       // match after a restore.
       SpriteManager.savedMinX = SpriteManager.minX;
       SpriteManager.savedMaxX = SpriteManager.maxX;
       SpriteManager.savedMinY = SpriteManager.minY;
       SpriteManager.savedMaxY = SpriteManager.maxY;
       SpriteManager.savedBoundsLocked = SpriteManager.boundsLocked;
       ShopMenu.marketUnlocked = in.readBoolean();
       stream.close();
       in.close();
       store.closeRecordStore();
       // Recorded only after the whole record has been read without an exception.
       restoredSlot = slot;
       return true;
     }

  // An empty store returns false here, leaving restoredSlot unchanged.
  store.closeRecordStore();
  } catch (Exception e) {
   System.out.println((new StringBuffer("save:")).append(e.toString()).toString());
  }

 return false;
}

    /**
* Saves the player actor of a slot.
*/

private static void saveActor(int slot) {
  // Writes the view origin and the hero actor (GameState.mapItems[0]) to the store named rmsName +
  // "Actor" + slot. loadActor reads it back in the same order.
  byte[] data = null;
  
try {
  ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
 DataOutputStream out;
 (out = new DataOutputStream(buf)).writeInt(GameState.viewLeft);
 out.writeInt(GameState.viewTop);
 
 // The loop covers only index 0, so only the first map item is saved.
 for (int index = 0; index <= 0 ; ++index) {
  Sprite actor;
 if ((actor = GameState.mapItems[0]) != null) {

 // A leading 1 marks an actor that is present; a lone 0 is written when it is null, and loadActor
 // then skips the actor fields.
 out.writeInt(1);
 out.writeInt(actor.stepX);
 out.writeInt(actor.baseStep);
 out.writeInt(actor.vertSpeed);
 out.writeInt(actor.xPos);
 out.writeInt(actor.yPos);
 out.writeInt(actor.dirOffset);
 // The flags are stored as an int count followed by one boolean each; a null array is stored as
 // count 0.
 if (actor.flags != null) {
 out.writeInt(actor.flags.length);
 
 for (int i = 0; i < actor.flags.length; ++i){
  out.writeBoolean(actor.flags[i]);
 }
   } else {
   out.writeInt(0);
   }

    // writeByte keeps only the low 8 bits of each tile value.
    out.writeByte(actor.topTile);
   out.writeByte(actor.bottomTile);
   out.writeByte(actor.leftTile);
   out.writeByte(actor.rightTile);
   } else {
   out.writeInt(0);
   }
 }

 data = buf.toByteArray();
 buf.close();
  out.close();
 } catch (Exception e) {
 }

RecordStore rs = null;
try {
  if ((rs = RecordStore.openRecordStore((new StringBuffer(String.valueOf(rmsName))).append("Actor").append(slot).toString(), true)).getNumRecords() > 0) {
     rs.setRecord(1, data, 0, data.length);
  } else 
     rs.addRecord(data, 0, data.length);
      rs.closeRecordStore();
     } catch (Exception e) {
      closeStore(rs);
   }
}

/**
 * Restores the view origin, then the fields of the existing GameState.mapItems[0] in the order
 * saveActor wrote them. Returns true when a record was present. If the marker is not 1, the actor
 * is left as it was.
 */
public static boolean loadActor(int slot) {
  RecordStore rs = null;
  
   try {
     if ((rs = RecordStore.openRecordStore((new StringBuffer(String.valueOf(rmsName))).append("Actor").append(slot).toString(), true)).getNumRecords() > 0) {
       byte[] buf = rs.getRecord(1);
        ByteArrayInputStream stream;
        DataInputStream in = new DataInputStream(stream = new ByteArrayInputStream(buf));
        int flagCount = 0;
        GameState.viewLeft = in.readInt();
        GameState.viewTop = in.readInt();

for (int i = 0; i <= 0; ++i){ 
Sprite actor = GameState.mapItems[0];
if (in.readInt() == 1) {
actor.stepX = in.readInt();
actor.baseStep = in.readInt();
actor.vertSpeed = in.readInt();
actor.xPos = in.readInt();
actor.yPos = in.readInt();
actor.dirOffset = in.readInt();
  // A stored count of 0 keeps the actor's current flags array rather than clearing it.
  if ((flagCount = in.readInt()) != 0) {
    actor.flags = null;
    actor.flags = new boolean[flagCount];
    for (int k = 0; k < flagCount; ++k) actor.flags[k] = in.readBoolean();
     }
actor.topTile = in.readByte();
actor.bottomTile = in.readByte();
 actor.leftTile = in.readByte();
 actor.rightTile = in.readByte();
     }
   }
  
  stream.close();
  in.close();
  rs.closeRecordStore();
 return true;
}

 rs.closeRecordStore();
   } catch (Exception e) {
 System.out.println((new StringBuffer("save:")).append(e.toString()).toString());
 }
 // Reached on an empty store or any read failure. It clears restoredSlot so that no slot counts as
 // restored.
 restoredSlot = -1;
 return false;
}

   /**
    * Saves the hero level and HeroBag.gold of a slot.
    */
    
    public static void saveMoney(int slot) {
      // Writes the hero level and HeroBag.gold to "HEROLV_Moaney" plus the slot number. This name
      // does not use the rmsName prefix. slotLevel is updated first, so it matches the level
      // written.
      byte[] data = null;
      
      try {
      java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
      DataOutputStream serializer = new DataOutputStream(buffer);
      slotLevel[slot][0] = PlayerStats.level[0];
      serializer.writeInt(PlayerStats.level[0]);
      serializer.writeInt(HeroBag.gold);
      data = buffer.toByteArray();
      buffer.close();
      serializer.close();
     } catch (Exception e) {
     }
     
    RecordStore recStore = null;
    try {
    if ((recStore = RecordStore.openRecordStore((new StringBuffer("HEROLV_Moaney")).append(slot).toString(), true)).getNumRecords() > 0) {
      recStore.setRecord(1, data, 0, data.length);
    } else recStore.addRecord(data, 0, data.length);
     recStore.closeRecordStore();
   } catch (Exception e) {
     closeStore(recStore);
     }
 }
    

/**
 * Loads the hero level and HeroBag.gold of a slot.
 */

private static void loadMoney(int slot) {
    // Reads the level into PlayerStats.level[0] and the slotLevel cache, and the gold into
    // HeroBag.gold. An empty store leaves all three unchanged.
    RecordStore recStore = null;
    try {
      if ((recStore = RecordStore.openRecordStore((new StringBuffer("HEROLV_Moaney")).append(slot).toString(), true)).getNumRecords() > 0) {
        byte[] record = recStore.getRecord(1);
        ByteArrayInputStream stream;
        DataInputStream in = new DataInputStream(stream = new ByteArrayInputStream(record));
        PlayerStats.level[0] = in.readInt();
        slotLevel[slot][0] = PlayerStats.level[0];
 HeroBag.gold = in.readInt();
stream.close();
in.close();
recStore.closeRecordStore();
  // Nulling the reference keeps the check after the if block from closing the store twice.
  recStore = null;
  
} if (recStore != null) recStore.closeRecordStore();
  } catch (Exception e) {
System.out.println((new StringBuffer("save:")).append(e.toString()).toString());
  }
}

static {
// Builds the ten drop groups that rollDrops scans, one per sprite type. Each entry's row 0 holds
// the spawn id; every other row is {chance, minLevel, maxLevel, arg, arg, arg}.
int[][][][] tables = new int[10][][][];
    tables[0] = new int[][][]{{{18}},
        {{61}, {10, 1, 5, 1, 1, 1}, {13, 6, 10, 1, 1, 1}, {15, 11, 15, 1, 1, 1}, {20, 16, 20, 1, 1, 1}, {30, 21, 25, 1, 1, 1}, {40, 26, 30, 1, 1, 1}, {50, 31, 35, 1, 1, 1}, {40, 36, 40, 1, 1, 1}, {30, 41, 45, 1, 1, 1}, {20, 46, 50, 1, 1, 1}, {10, 51, 55, 1, 1, 1}},
        {{62}, {10, 11, 15, 1, 1, 1}, {12, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {22, 31, 35, 1, 1, 1}, {24, 36, 40, 1, 1, 1}, {28, 41, 45, 1, 1, 1}, {32, 46, 50, 1, 1, 1}, {36, 51, 55, 1, 1, 1}, {40, 56, 60, 1, 1, 1}, {45, 61, -1, 1, 1, 1}},
        {{14}, {0, 11, 15, 1, 1, 1}, {1, 25, 49, 1, 1, 1}, {4, 50, -1, 1, 1, 1}}};
    tables[1] = new int[][][]{{{9}},
        {{63}, {10, 1, 5, 1, 1, 1}, {13, 6, 10, 1, 1, 1}, {15, 11, 15, 1, 1, 1}, {20, 16, 20, 1, 1, 1}, {30, 21, 25, 1, 1, 1}, {40, 26, 30, 1, 1, 1}, {50, 31, 35, 1, 1, 1}, {40, 36, 40, 1, 1, 1}, {30, 41, 45, 1, 1, 1}, {20, 46, 50, 1, 1, 1}, {10, 51, 55, 1, 1, 1}},
        {{64}, {10, 11, 15, 1, 1, 1}, {12, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {22, 31, 35, 1, 1, 1}, {24, 36, 40, 1, 1, 1}, {28, 41, 45, 1, 1, 1}, {32, 46, 50, 1, 1, 1}, {36, 51, 55, 1, 1, 1}, {40, 56, 60, 1, 1, 1}, {45, 61, -1, 1, 1, 1}},
        {{1}, {1, 11, 15, 1, 1, 1}, {1, 16, 43, 1, 1, 1}, {3, 45, -1, 1, 1, 1}},
        {{59}, {1, 61, -1, 1, 1, 1}}};
    tables[2] = new int[][][]{{{16}},
        {{65}, {10, 1, 5, 1, 1, 1}, {13, 6, 10, 1, 1, 1}, {15, 11, 15, 1, 1, 1}, {20, 16, 20, 1, 1, 1}, {30, 21, 25, 1, 1, 1}, {40, 26, 30, 1, 1, 1}, {50, 31, 35, 1, 1, 1}, {40, 36, 40, 1, 1, 1}, {30, 41, 45, 1, 1, 1}, {20, 46, 50, 1, 1, 1}, {10, 51, 55, 1, 1, 1}},
        {{66}, {10, 11, 15, 1, 1, 1}, {12, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {22, 31, 35, 1, 1, 1}, {24, 36, 40, 1, 1, 1}, {28, 41, 45, 1, 1, 1}, {32, 46, 50, 1, 1, 1}, {36, 51, 55, 1, 1, 1}, {40, 56, 60, 1, 1, 1}, {45, 61, -1, 1, 1, 1}},
        {{3}, {1, 11, 15, 1, 1, 1}, {1, 16, 33, 1, 1, 1}, {3, 33, -1, 1, 1, 1}},
        {{58}, {1, 11, 15, 1, 1, 1}, {1, 16, 33, 1, 1, 1}, {7, 33, -1, 1, 1, 1}}};
    tables[3] = new int[][][]{{{17}},
        {{67}, {10, 1, 5, 1, 1, 1}, {13, 6, 10, 1, 1, 1}, {15, 11, 15, 1, 1, 1}, {20, 16, 20, 1, 1, 1}, {30, 21, 25, 1, 1, 1}, {40, 26, 30, 1, 1, 1}, {50, 31, 35, 1, 1, 1}, {40, 36, 40, 1, 1, 1}, {30, 41, 45, 1, 1, 1}, {20, 46, 50, 1, 1, 1}, {10, 51, 55, 1, 1, 1}},
        {{68}, {10, 11, 15, 1, 1, 1}, {12, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {22, 31, 35, 1, 1, 1}, {24, 36, 40, 1, 1, 1}, {28, 41, 45, 1, 1, 1}, {32, 46, 50, 1, 1, 1}, {36, 51, 55, 1, 1, 1}, {40, 56, 60, 1, 1, 1}, {45, 61, -1, 1, 1, 1}},
        {{16}, {1, 20, 26, 1, 1, 1}, {2, 27, 44, 1, 1, 1}, {3, 45, -1, 1, 1, 1}},
        {{58}, {20, 11, 15, 1, 1, 1}, {22, 16, 20, 1, 1, 1}, {25, 21, 25, 1, 1, 1}, {30, 28, -1, 1, 1, 1}},
        {{59}, {1, 11, 15, 1, 1, 1}, {2, 16, 20, 1, 1, 1}, {3, 21, 40, 1, 1, 1}, {7, 41, -1, 1, 1, 1}},
        {{60}, {1, 50, -1, 1, 1, 1}}};
    tables[4] = new int[][][]{{{41}},
        {{69}, {10, 1, 5, 1, 1, 1}, {13, 6, 10, 1, 1, 1}, {15, 11, 15, 1, 1, 1}, {20, 16, 20, 1, 1, 1}, {30, 21, 25, 1, 1, 1}, {40, 26, 30, 1, 1, 1}, {50, 31, 35, 1, 1, 1}, {40, 36, 40, 1, 1, 1}, {30, 41, 45, 1, 1, 1}, {20, 46, 50, 1, 1, 1}, {10, 51, 55, 1, 1, 1}},
        {{70}, {10, 11, 15, 1, 1, 1}, {12, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {22, 31, 35, 1, 1, 1}, {24, 36, 40, 1, 1, 1}, {28, 41, 45, 1, 1, 1}, {32, 46, 50, 1, 1, 1}, {36, 51, 55, 1, 1, 1}, {40, 56, 60, 1, 1, 1}, {45, 61, -1, 1, 1, 1}},
        {{7}, {1, 1, 26, 1, 1, 1}, {2, 27, 44, 1, 1, 1}, {3, 45, -1, 1, 1, 1}}};
    tables[5] = new int[][][]{{{29}},
        {{71}, {10, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {30, 31, 35, 1, 1, 1}, {35, 36, 40, 1, 1, 1}, {35, 41, 45, 1, 1, 1}, {35, 46, 50, 1, 1, 1}, {35, 51, 55, 1, 1, 1}, {35, 56, 60, 1, 1, 1}, {35, 61, -1, 1, 1, 1}},
        {{5}, {20, 15, 20, 1, 1, 1}, {40, 21, 25, 1, 1, 1}, {50, 26, 30, 1, 1, 1}, {100, 31, 35, 1, 1, 1}},
        {{22}, {1, 21, 25, 1, 1, 3}, {7, 26, 30, 1, 1, 1}, {10, 31, 35, 1, 1, 1}, {12, 36, 50, 1, 1, 1}},
        {{31}, {80, 80, -1, 1, 1, 1}}};
    tables[6] = new int[][][]{{{70}},
        {{73}, {10, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {30, 31, 35, 1, 1, 1}, {35, 36, 40, 1, 1, 1}, {35, 41, 45, 1, 1, 1}, {35, 46, 50, 1, 1, 1}, {35, 51, 55, 1, 1, 1}, {35, 56, 60, 1, 1, 1}, {35, 61, -1, 1, 1, 1}},
        {{13}, {0, 15, 20, 1, 1, 1}, {20, 21, 25, 1, 1, 1}, {40, 26, 60, 1, 1, 1}, {100, 61, -1, 1, 1, 1}},
        {{45}, {20, 40, 50, 1, 1, 1}, {30, 51, 60, 1, 1, 1}, {50, 61, -1, 1, 1, 1}}};
    tables[7] = new int[][][]{{{20}},
        {{13}, {1, 16, 20, 1, 1, 1}, {1, 21, 25, 1, 1, 1}, {4, 26, 30, 1, 1, 1}, {5, 31, 35, 1, 1, 1}, {6, 36, -1, 1, 1, 1}},
        {{74}, {15, 30, 50, 1, 1, 1}, {40, 51, 60, 1, 1, 1}, {50, 61, -1, 1, 1, 1}},
        {{26}, {3, 22, 50, 1, 1, 1}, {6, 51, 60, 1, 1, 1}, {77, 61, -1, 1, 1, 1}}};
    tables[8] = new int[][][]{{{71}},
        {{75}, {5, 16, 20, 1, 1, 1}, {12, 21, 25, 1, 1, 1}, {14, 26, 30, 1, 1, 1}, {30, 31, 35, 1, 1, 1}, {35, 36, 40, 1, 1, 1}, {35, 41, 45, 1, 1, 1}, {35, 46, 50, 1, 1, 1}, {35, 51, 55, 1, 1, 1}, {35, 56, 60, 1, 1, 1}, {35, 61, -1, 1, 1, 1}},
        {{53}, {2, 22, 50, 1, 1, 1}, {5, 51, 60, 1, 1, 1}, {10, 61, -1, 1, 1, 1}},
        {{40}, {0, 40, 50, 1, 1, 1}, {1, 51, 60, 1, 1, 1}, {3, 61, -1, 1, 1, 1}}};
    tables[9] = new int[][][]{{{72}},
        {{75}, {35, 61, -1, 1, 1, 1}},
        {{53}, {2, 22, 50, 1, 1, 1}, {5, 51, 60, 1, 1, 1}, {10, 61, -1, 1, 1, 1}},
        {{40}, {0, 40, 50, 1, 1, 1}, {1, 51, 60, 1, 1, 1}, {3, 61, -1, 1, 1, 1}},
        {{60}, {100, 61, -1, 1, 1, 1}},
        {{28}, {8, 61, -1, 1, 1, 1}},
        {{48}, {3, 61, -1, 1, 1, 1}},
        {{43}, {10, 61, -1, 1, 1, 1}}};
    dropTables = tables;
    pendingRoll = 0;
    // Length 26 fixes how many bytes each slot record carries, and resetAll, saveSlot and
    // restoreSlot all use it.
    savedBytes = new byte[26];
    rmsName = "SGTM2";
    // The per-slot arrays have three elements, so every slot argument in this class must be 0, 1
    // or 2.
    slotSaved = new boolean[3];
    saveMonth = new int[3];
    saveDay = new int[3];
    saveHour = new int[3];
    saveMinute = new int[3];
    slotLives = new int[3];
    csrc = new int[3];
    // One column per slot, holding the level of hero 0 only.
    slotLevel = new int[3][1];
    slotBonus = new int[3];
    slotPower = new int[3];
   restoredSlot = -1;
    loaded = false;

  }

    /** Cleared once the save-and-teleport confirm has saved the slot. */
    static boolean autoSave;
}
