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
     * Per-type tables rolled by triggerEvent(Sprite). [group][0][0][0] is the sprite type; every
     * following entry starts with the id passed to spawnAt, then rows of
     * {chance, minLevel, maxLevel, arg, arg, arg}, where -1 leaves that level bound open.
     */
    private static int[][][][] stageTable;

    /** Last roll of SpriteDraw.randomInt(100), checked against the next eligible chance. */
    private static int pendingRoll;

    /** Bytes serialised with each slot and cleared by resetAll. */
    private static byte[] savedBytes;

    /** RMS record-name prefix for this game's save records. */
    public static String rmsName;

    // ── Slot state ──────────────────────────────────────────────────

    /** True for a slot whose record was saved or read successfully. */
    static boolean[]       saveInvalid;
    /** Month of the last save of each slot. */
    private static int[] rankNum;
    /** Day of month of the last save of each slot. */
    private static int[] rankLevel;
    /** Hour (0..23) of the last save of each slot. */
    static int[] rankPoints;
    /** Minute of the last save of each slot. */
    static int[]   rankCount;
    private static int[] slotLives;
    private static int[] csrc;
    /** accounts[slot][0] = hero level stored with the slot. */
    static int[][]   accounts;
    private static int[] slotBonus;
    static int[] slotPower;
    static int     loginIndex = -1;

    public static boolean loaded = false;

    // ===== Reset-to-new-game =====

    /**
     * Wipes the run state back to a fresh start and gives the three starting items.
     * With hardReset every hero level is set back to 1.
     */
    static void resetAll(boolean hardReset) {
        for (int index = 0; index < PlayerStats.equipment.length; index++) PlayerStats.equipment[index] = null;
        MainScreen.menuDepth = 0;
        fill(PlayerStats.hp, 0);
        fill(PlayerStats.sp,  0);
        fill(PlayerStats.exp, 0);
        for (int t = 0; t < savedBytes.length; t++) savedBytes[t] = 0;
        if (hardReset) fill(PlayerStats.level, 1);
        PlayerStats.healHp(0, PlayerStats.getMaxHp(0));
        PlayerStats.restoreSp(0, PlayerStats.getAtk(0));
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
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Scale a level value: (eventStep ? v*80-900 : v*12) * 3.
     */
    static int scaleValue(int v, boolean eventStep) {
        if (eventStep) return (v * 80 - 900) * 3;
        return (v * 12) * 3;
    }

    /**
     * Cost from the sprite's level: level*4 with the alternate formula, level*6+5 otherwise.
     */
    static int computeCost(Sprite sprite) {
        return sprite.longRange ? (sprite.power << 2) : (sprite.power * 6 + 5);
    }

    /** roundUp(n) = (n + SpriteDraw.randomInt(n + 1) + 1) / 2. */
    static  int roundUp(int n) {
        return (n + SpriteDraw.randomInt(n + 1) + 1) / 2;
    }

    /**
     * Finds the table of the sprite's type; for each of its entries the first row whose level
     * range holds the sprite's level is rolled, and on success the entry's id is spawned.
     * The check uses the previous roll, then a new roll is taken.
     */
    static void triggerEvent(Sprite eventTrigger) {
        for (int si = 0; si < stageTable.length; si++) {
            if (stageTable[si][0][0][0] != eventTrigger.type) continue;
            for (int entry = 1; entry < stageTable[si].length; entry++) {
                for (int var = 1; var < stageTable[si][entry].length; var++) {
                    boolean matchLevel = false;
                    boolean matchExp = false;
                    if (stageTable[si][entry][var][1] == -1) matchLevel = true;
                    if (stageTable[si][entry][var][2] == -1) matchExp = true;
                    if (eventTrigger.power < stageTable[si][entry][var][1] && !matchLevel) continue;
                    if (eventTrigger.power > stageTable[si][entry][var][2] && !matchExp) continue;
                    boolean redraw;
                    int count = stageTable[si][entry][var][0];
                    if (pendingRoll >= 0 && pendingRoll < count) {
                        pendingRoll = SpriteDraw.randomInt(100);
                        redraw = true;
                    } else {
                        pendingRoll = SpriteDraw.randomInt(100);
                        redraw = false;
                    }
                    if (redraw) {
                        eventTrigger.spawnMissile(stageTable[si][entry][0][0], 
                        stageTable[si][entry][var][3],
                        stageTable[si][entry][var][4],
                        stageTable[si][entry][var][5],-1);
                    }
                    break;
                }
            }
            return;
        }
    }

    public static boolean loadGlobal() {
      RecordStore store = null;
      try {
          store = javax.microedition.rms.RecordStore.openRecordStore("new" + rmsName, true);
          if (store.getNumRecords() > 0) {
              byte[] record = store.getRecord(1);
              ByteArrayInputStream stream = new ByteArrayInputStream(record);
              DataInputStream in;
              MainScreen.unlockedDifficulty = (in = new DataInputStream(stream)).readInt();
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

    public static void saveGlobal() {
        byte[] data = null;
    
        try {
         java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
         java.io.DataOutputStream out = new java.io.DataOutputStream(buffer);
         Date date;
         Calendar cal;
         (cal = Calendar.getInstance()).setTime(date = new Date());
            
                out.writeInt(MainScreen.unlockedDifficulty);
             data = buffer.toByteArray();
              buffer.close();
              out.close();
         
        
     } catch (Exception e) {
     }
     
     RecordStore store = null;
     try {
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

    public static boolean loadSlot(int slot) {
     RecordStore store = null;
     
   try {
   if ((store = RecordStore.openRecordStore((new StringBuffer(String.valueOf(rmsName))).append(slot).toString(), true)).getNumRecords() > 0) {
   byte[] record = store.getRecord(1);
   ByteArrayInputStream stream;
   DataInputStream in = new DataInputStream(stream = new ByteArrayInputStream(record));
     rankNum[slot] = in.readInt();
   rankLevel[slot] = in.readInt();
   rankPoints[slot] = in.readInt();
   rankCount[slot] = in.readInt();
  slotLives[slot] = in.readInt();
  csrc[slot] = in.readInt();
   MainScreen.selectedJob = in.readInt();
   slotBonus[slot] = in.readInt();
   slotPower[slot] = in.readInt();
   saveInvalid[slot] = true;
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

   saveInvalid[slot] = false;
   return false;
 }

    /**
     * Save Occupation progress
     */

    public static void saveOccupation() {
      byte[] data = null;
      
      try {
       java.io.ByteArrayOutputStream vec = new java.io.ByteArrayOutputStream();
       DataOutputStream out = new DataOutputStream(vec);
       int i = 0;

      while (true) {
      if (i < MainScreen.jobsUnlocked.length){ 
      out.writeBoolean(MainScreen.jobsUnlocked[i]);
       ++i;
       
       } else {
        data = vec.toByteArray();
        vec.close();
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
  RecordStore store = null;
  
try {
 if ((store = RecordStore.openRecordStore((new StringBuffer(String.valueOf(rmsName))).append("Occupation").toString(), true)).getNumRecords() > 0) {
 byte[] bin = store.getRecord(1);
 ByteArrayInputStream vec;
 DataInputStream in = new DataInputStream(vec = new ByteArrayInputStream(bin));
 int i = 0;

while (true) {
if (i < MainScreen.jobsUnlocked.length) {
  MainScreen.jobsUnlocked[i] = in.readBoolean();
  ++i;
} else {
  vec.close();
  in.close();
 store.closeRecordStore();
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


    public static void saveSlot(int slot) {
      byte[] bin = null;
      
     try {
      java.io.ByteArrayOutputStream vec = new java.io.ByteArrayOutputStream();
      DataOutputStream serializer = new DataOutputStream(vec);
      Date date = new Date();
      java.util.Calendar cal;
      (cal = Calendar.getInstance()).setTime(date);
      rankNum[slot] = cal.get(2) +1;
      rankLevel[slot] = cal.get(5) ;
      rankPoints[slot] = cal.get(10) + cal.get(9) * 12;
      rankCount[slot] = cal.get(12) ;
      slotLives[slot] = GameState.sceneId;
      saveMoney(slot);
      serializer.writeInt(rankNum[slot]);
      serializer.writeInt(rankLevel[slot]);
      serializer.writeInt(rankPoints[slot]);
      serializer.writeInt(rankCount[slot]);
      serializer.writeInt(GameState.sceneId);
      serializer.writeInt(csrc[slot]);
      serializer.writeInt(MainScreen.selectedJob);
      serializer.writeInt(MainScreen.unlockedDifficulty);
      serializer.writeInt(PlayerStats.getTotalPower());
      int box;

      if (MapData.doorGrid != null){
      serializer.writeShort(MapData.doorGrid.length);
        box = 0;
        
      label949:
      {
      while (true) {
      while (true) {
        if (box < MapData.doorGrid.length){
       if (MapData.doorGrid[box] != null){
       serializer.writeShort(MapData.doorGrid[box].length);
             int column = 0;
             
               while (true) {
               if (column < MapData.doorGrid[box].length){
                   serializer.writeShort(MapData.doorGrid[box][column]);
                   ++column;
                  
                } else {
                   break;
                 }
               }
             } else {
               serializer.writeShort(0);
             }
            
            ++box;
               
             } else {
               break label949;
               
             }
           }
         }
       }
       } else serializer.writeShort(0);

       if (MainScreen.doorChanges != null) {
         serializer.writeShort(MainScreen.doorChanges.length);
         
        for (box = 0; box < MainScreen.doorChanges.length; ++box) {
          if (MainScreen.doorChanges[box] != null){
            serializer.writeShort(MainScreen.doorChanges[box].length);
              for (int column = 0; column < MainScreen.doorChanges[box].length; ++column){
                serializer.writeInt(MainScreen.doorChanges[box][column]);}
              } else {
                serializer.writeShort(0);
              }
            }
     } else serializer.writeShort(0);

     if (ScriptController.startedScriptIds != null) {
      serializer.writeInt(ScriptController.startedScriptIds.length);
      for (box = 0; box < ScriptController.startedScriptIds.length; ++box){
       serializer.writeInt(ScriptController.startedScriptIds[box]);
       }
     } else {
       serializer.writeInt(0);
     }

     for (box = 0; box < PlayerStats.bonuses.length; ++box){
       serializer.writeInt(PlayerStats.bonuses[box]);
      }

       if (PlayerStats.effects != null) {
         serializer.writeInt(PlayerStats.effects.length);
         for (box = 0; box < PlayerStats.effects.length; ++box) {
        if (PlayerStats.effects[box] != null) {
        serializer.writeInt(PlayerStats.effects[box].length);
        for (int column = 0; column < PlayerStats.effects[box].length; ++column){
         serializer.writeInt(PlayerStats.effects[box][column]);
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
      for (box = 0; box < PlayerStats.equipment.length; ++box) {
        if (PlayerStats.equipment[box] != null) {
         serializer.writeInt(PlayerStats.equipment[box].length);
         for (int column = 0; column < PlayerStats.equipment[box].length; ++column) {
          serializer.writeInt(PlayerStats.equipment[box][column]);
        }
      } else {
         serializer.writeInt(0);
      }
     }

    } else {
       serializer.writeInt(0);
      }

    if (PlayerStats.enemies != null) {
    serializer.writeInt(PlayerStats.enemies.length);
    for (box = 0; box < PlayerStats.enemies.length; ++box) {
      if (PlayerStats.enemies[box] != null) {
        serializer.writeInt(PlayerStats.enemies[box].length);
        for (int column = 0; column < PlayerStats.enemies[box].length; ++column){
         serializer.writeInt(PlayerStats.enemies[box][column]);}
          } else {
        serializer.writeInt(0);
      }
   }
  } else {
    serializer.writeInt(0);
  }

  serializer.writeInt(0);
  serializer.writeInt(GameState.mapItems[0].xPos);
  serializer.writeInt(GameState.mapItems[0].getY());
  serializer.writeInt(GameState.mapItems[0].state);

  serializer.writeInt(PlayerStats.hp[0]);
  serializer.writeInt(PlayerStats.sp[0]);
  serializer.writeInt(PlayerStats.exp[0]);

  for (box = 0; box < savedBytes.length; ++box){
      serializer.writeByte(savedBytes[box]);
  }

  serializer.writeInt(SpriteManager.minX);
  serializer.writeInt(SpriteManager.maxX);
  serializer.writeInt(SpriteManager.minY);
  serializer.writeInt(SpriteManager.maxY);
  serializer.writeBoolean(SpriteManager.boundsLocked);
  serializer.writeBoolean(ShopMenu.marketUnlocked);
  bin = vec.toByteArray();
  vec.close();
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
  saveInvalid[slot] = true;
  } catch (Exception e) {
    closeStore(store);
  }

  // Companion records of this slot.
SmsPurchaseScreen.saveData();
  saveActor(slot);
  HeroBag.save(slot);
  GameContext.saveTasks(slot);
  ShopMenu.saveRecords(slot);
  }

    /**
 * Restores the full state of a slot.
 */

public static boolean restoreSlot(int slot) {
  SmsPurchaseScreen.loadData();
  HeroBag.load(slot);
  GameContext.loadTasks(slot);
  ShopMenu.loadRecords(slot);
  RecordStore store = null;
  
  try {
    if ((store = RecordStore.openRecordStore((new StringBuffer(String.valueOf(rmsName))).append(slot).toString(), true)).getNumRecords() > 0) {
      byte[] record = store.getRecord(1);
      ByteArrayInputStream vec;
      DataInputStream in = new DataInputStream(vec = new ByteArrayInputStream(record));
      // save date and time, only used by the slot summary
      in.readInt();
      in.readInt();
      in.readInt();
      in.readInt();
      GameState.sceneId = in.readInt();
      csrc[slot] = in.readInt();
      loadMoney(slot);
      MainScreen.selectedJob = in.readInt();
      MainScreen.unlockedDifficulty = in.readInt();
      slotPower[slot] = in.readInt();
      short count = in.readShort();
      MapData.doorGrid = null;
      int row;
      short length;
      if (count != 0) {
         MapData.doorGrid = new short[count][];
         row = 0;
      while (true) {
        if (row < MapData.doorGrid.length) {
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

int size = in.readInt();
ScriptController.startedScriptIds = null;
int index = 0;
if (size != 0) {
ScriptController.startedScriptIds = new int[size];
  for (index = 0; index < size; ++index) {
ScriptController.startedScriptIds[index] = in.readInt();
  }
}

  for (index = 0; index < PlayerStats.bonuses.length; ++index){
      PlayerStats.bonuses[index] = in.readInt();
  }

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
                 PlayerStats.enemies = null;
                 if (size != 0) {
                 PlayerStats.enemies = new int[size][];
                 row = 0;
                 
              while (true) {
              if (row < PlayerStats.enemies.length){
                 if ((index = in.readInt()) != 0) {
                    PlayerStats.enemies[row] = new int[index];
                     for (int column = 0; column < index; ++column) {
                   PlayerStats.enemies[row][column] = in.readInt();
                       }
                    }
                    ++row;
                  } else {
                   break;
                 }
               }
             }

        in.readInt();
        in.readInt();
        in.readInt();
        in.readInt();
        PlayerStats.hp[0] = in.readInt();
        PlayerStats.sp[0] = in.readInt();
        PlayerStats.exp[0] = in.readInt();

      for (index = 0; index < savedBytes.length; ++index){
      savedBytes[index] = in.readByte();
      }

        SpriteManager.minX = in.readInt();
        SpriteManager.maxX = in.readInt();
        SpriteManager.minY = in.readInt();
        SpriteManager.maxY = in.readInt();
        SpriteManager.boundsLocked = in.readBoolean();
       SpriteManager.reserved1 = SpriteManager.minX;
       SpriteManager.reserved2 = SpriteManager.maxX;
       SpriteManager.reserved3 = SpriteManager.minY;
       SpriteManager.reserved4 = SpriteManager.maxY;
       SpriteManager.moveLocked = SpriteManager.boundsLocked;
       ShopMenu.marketUnlocked = in.readBoolean();
       vec.close();
       in.close();
       store.closeRecordStore();
       loginIndex = slot;
       return true;
     }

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
  byte[] vec = null;
  
try {
  ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
 DataOutputStream out;
 (out = new DataOutputStream(buf)).writeInt(GameState.viewLeft);
 out.writeInt(GameState.viewTop);
 
 for (int index = 0; index <= 0 ; ++index) {
  Sprite actor;
 if ((actor = GameState.mapItems[0]) != null) {

 out.writeInt(1);
 out.writeInt(actor.stepX);
 out.writeInt(actor.baseStep);
 out.writeInt(actor.vertSpeed);
 out.writeInt(actor.xPos);
 out.writeInt(actor.yPos);
 out.writeInt(actor.dirOffset);
 if (actor.flags != null) {
 out.writeInt(actor.flags.length);
 
 for (int i = 0; i < actor.flags.length; ++i){
  out.writeBoolean(actor.flags[i]);
 }
   } else {
   out.writeInt(0);
   }

    out.writeByte(actor.topTile);
   out.writeByte(actor.bottomTile);
   out.writeByte(actor.leftTile);
   out.writeByte(actor.rightTile);
   } else {
   out.writeInt(0);
   }
 }

 vec = buf.toByteArray();
 buf.close();
  out.close();
 } catch (Exception e) {
 }

RecordStore rs = null;
try {
  if ((rs = RecordStore.openRecordStore((new StringBuffer(String.valueOf(rmsName))).append("Actor").append(slot).toString(), true)).getNumRecords() > 0) {
     rs.setRecord(1, vec, 0, vec.length);
  } else 
     rs.addRecord(vec, 0, vec.length);
      rs.closeRecordStore();
     } catch (Exception e) {
      closeStore(rs);
   }
}

public static boolean loadActor(int slot) {
  RecordStore rs = null;
  
   try {
     if ((rs = RecordStore.openRecordStore((new StringBuffer(String.valueOf(rmsName))).append("Actor").append(slot).toString(), true)).getNumRecords() > 0) {
       byte[] buf = rs.getRecord(1);
        ByteArrayInputStream vec;
        DataInputStream dropdowns = new DataInputStream(vec = new ByteArrayInputStream(buf));
        int flagCount = 0;
        int marker = 0;
        GameState.viewLeft = dropdowns.readInt();
        GameState.viewTop = dropdowns.readInt();

for (int i = 0; i <= 0; ++i){ 
Sprite actor = GameState.mapItems[0];
if ((marker = dropdowns.readInt()) == 1) {
actor.stepX = dropdowns.readInt();
actor.baseStep = dropdowns.readInt();
actor.vertSpeed = dropdowns.readInt();
actor.xPos = dropdowns.readInt();
actor.yPos = dropdowns.readInt();
actor.dirOffset = dropdowns.readInt();
  if ((flagCount = dropdowns.readInt()) != 0) {
    actor.flags = null;
    actor.flags = new boolean[flagCount];
    for (int k = 0; k < flagCount; ++k) actor.flags[k] = dropdowns.readBoolean();
     }
actor.topTile = dropdowns.readByte();
actor.bottomTile = dropdowns.readByte();
 actor.leftTile = dropdowns.readByte();
 actor.rightTile = dropdowns.readByte();
     }
   }
  
  vec.close();
  dropdowns.close();
  rs.closeRecordStore();
 return true;
}

 rs.closeRecordStore();
   } catch (Exception e) {
 System.out.println((new StringBuffer("save:")).append(e.toString()).toString());
 }
 loginIndex = -1;
 return false;
}

   /**
    * Saves the hero level and HeroBag.count of a slot.
    */
    
    public static void saveMoney(int slot) {
      byte[] data = null;
      
      try {
      java.io.ByteArrayOutputStream vec = new java.io.ByteArrayOutputStream();
      DataOutputStream serializer = new DataOutputStream(vec);
      Date date = new Date();
      java.util.Calendar cal;
      (cal = Calendar.getInstance()).setTime(date);
      accounts[slot][0] = PlayerStats.level[0];
      serializer.writeInt(PlayerStats.level[0]);
      serializer.writeInt(HeroBag.count);
      data = vec.toByteArray();
      vec.close();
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
 * Loads the hero level and HeroBag.count of a slot.
 */

private static void loadMoney(int slot) {
    RecordStore recStore = null;
    try {
      if ((recStore = RecordStore.openRecordStore((new StringBuffer("HEROLV_Moaney")).append(slot).toString(), true)).getNumRecords() > 0) {
        byte[] record = recStore.getRecord(1);
        ByteArrayInputStream stream;
        DataInputStream in = new DataInputStream(stream = new ByteArrayInputStream(record));
        PlayerStats.level[0] = in.readInt();
        accounts[slot][0] = PlayerStats.level[0];
 HeroBag.count = in.readInt();
stream.close();
in.close();
recStore.closeRecordStore();
  recStore = null;
  
} if (recStore != null) recStore.closeRecordStore();
  } catch (Exception e) {
System.out.println((new StringBuffer("save:")).append(e.toString()).toString());
  }
}

static {
int[][][][] barr = new int[10][][][];
    barr[0] = new int[][][]{{{18}},
        {{61}, {10, 1, 5, 1, 1, 1}, {13, 6, 10, 1, 1, 1}, {15, 11, 15, 1, 1, 1}, {20, 16, 20, 1, 1, 1}, {30, 21, 25, 1, 1, 1}, {40, 26, 30, 1, 1, 1}, {50, 31, 35, 1, 1, 1}, {40, 36, 40, 1, 1, 1}, {30, 41, 45, 1, 1, 1}, {20, 46, 50, 1, 1, 1}, {10, 51, 55, 1, 1, 1}},
        {{62}, {10, 11, 15, 1, 1, 1}, {12, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {22, 31, 35, 1, 1, 1}, {24, 36, 40, 1, 1, 1}, {28, 41, 45, 1, 1, 1}, {32, 46, 50, 1, 1, 1}, {36, 51, 55, 1, 1, 1}, {40, 56, 60, 1, 1, 1}, {45, 61, -1, 1, 1, 1}},
        {{14}, {0, 11, 15, 1, 1, 1}, {1, 25, 49, 1, 1, 1}, {4, 50, -1, 1, 1, 1}}};
    barr[1] = new int[][][]{{{9}},
        {{63}, {10, 1, 5, 1, 1, 1}, {13, 6, 10, 1, 1, 1}, {15, 11, 15, 1, 1, 1}, {20, 16, 20, 1, 1, 1}, {30, 21, 25, 1, 1, 1}, {40, 26, 30, 1, 1, 1}, {50, 31, 35, 1, 1, 1}, {40, 36, 40, 1, 1, 1}, {30, 41, 45, 1, 1, 1}, {20, 46, 50, 1, 1, 1}, {10, 51, 55, 1, 1, 1}},
        {{64}, {10, 11, 15, 1, 1, 1}, {12, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {22, 31, 35, 1, 1, 1}, {24, 36, 40, 1, 1, 1}, {28, 41, 45, 1, 1, 1}, {32, 46, 50, 1, 1, 1}, {36, 51, 55, 1, 1, 1}, {40, 56, 60, 1, 1, 1}, {45, 61, -1, 1, 1, 1}},
        {{1}, {1, 11, 15, 1, 1, 1}, {1, 16, 43, 1, 1, 1}, {3, 45, -1, 1, 1, 1}},
        {{59}, {1, 61, -1, 1, 1, 1}}};
    barr[2] = new int[][][]{{{16}},
        {{65}, {10, 1, 5, 1, 1, 1}, {13, 6, 10, 1, 1, 1}, {15, 11, 15, 1, 1, 1}, {20, 16, 20, 1, 1, 1}, {30, 21, 25, 1, 1, 1}, {40, 26, 30, 1, 1, 1}, {50, 31, 35, 1, 1, 1}, {40, 36, 40, 1, 1, 1}, {30, 41, 45, 1, 1, 1}, {20, 46, 50, 1, 1, 1}, {10, 51, 55, 1, 1, 1}},
        {{66}, {10, 11, 15, 1, 1, 1}, {12, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {22, 31, 35, 1, 1, 1}, {24, 36, 40, 1, 1, 1}, {28, 41, 45, 1, 1, 1}, {32, 46, 50, 1, 1, 1}, {36, 51, 55, 1, 1, 1}, {40, 56, 60, 1, 1, 1}, {45, 61, -1, 1, 1, 1}},
        {{3}, {1, 11, 15, 1, 1, 1}, {1, 16, 33, 1, 1, 1}, {3, 33, -1, 1, 1, 1}},
        {{58}, {1, 11, 15, 1, 1, 1}, {1, 16, 33, 1, 1, 1}, {7, 33, -1, 1, 1, 1}}};
    barr[3] = new int[][][]{{{17}},
        {{67}, {10, 1, 5, 1, 1, 1}, {13, 6, 10, 1, 1, 1}, {15, 11, 15, 1, 1, 1}, {20, 16, 20, 1, 1, 1}, {30, 21, 25, 1, 1, 1}, {40, 26, 30, 1, 1, 1}, {50, 31, 35, 1, 1, 1}, {40, 36, 40, 1, 1, 1}, {30, 41, 45, 1, 1, 1}, {20, 46, 50, 1, 1, 1}, {10, 51, 55, 1, 1, 1}},
        {{68}, {10, 11, 15, 1, 1, 1}, {12, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {22, 31, 35, 1, 1, 1}, {24, 36, 40, 1, 1, 1}, {28, 41, 45, 1, 1, 1}, {32, 46, 50, 1, 1, 1}, {36, 51, 55, 1, 1, 1}, {40, 56, 60, 1, 1, 1}, {45, 61, -1, 1, 1, 1}},
        {{16}, {1, 20, 26, 1, 1, 1}, {2, 27, 44, 1, 1, 1}, {3, 45, -1, 1, 1, 1}},
        {{58}, {20, 11, 15, 1, 1, 1}, {22, 16, 20, 1, 1, 1}, {25, 21, 25, 1, 1, 1}, {30, 28, -1, 1, 1, 1}},
        {{59}, {1, 11, 15, 1, 1, 1}, {2, 16, 20, 1, 1, 1}, {3, 21, 40, 1, 1, 1}, {7, 41, -1, 1, 1, 1}},
        {{60}, {1, 50, -1, 1, 1, 1}}};
    barr[4] = new int[][][]{{{41}},
        {{69}, {10, 1, 5, 1, 1, 1}, {13, 6, 10, 1, 1, 1}, {15, 11, 15, 1, 1, 1}, {20, 16, 20, 1, 1, 1}, {30, 21, 25, 1, 1, 1}, {40, 26, 30, 1, 1, 1}, {50, 31, 35, 1, 1, 1}, {40, 36, 40, 1, 1, 1}, {30, 41, 45, 1, 1, 1}, {20, 46, 50, 1, 1, 1}, {10, 51, 55, 1, 1, 1}},
        {{70}, {10, 11, 15, 1, 1, 1}, {12, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {22, 31, 35, 1, 1, 1}, {24, 36, 40, 1, 1, 1}, {28, 41, 45, 1, 1, 1}, {32, 46, 50, 1, 1, 1}, {36, 51, 55, 1, 1, 1}, {40, 56, 60, 1, 1, 1}, {45, 61, -1, 1, 1, 1}},
        {{7}, {1, 1, 26, 1, 1, 1}, {2, 27, 44, 1, 1, 1}, {3, 45, -1, 1, 1, 1}}};
    barr[5] = new int[][][]{{{29}},
        {{71}, {10, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {30, 31, 35, 1, 1, 1}, {35, 36, 40, 1, 1, 1}, {35, 41, 45, 1, 1, 1}, {35, 46, 50, 1, 1, 1}, {35, 51, 55, 1, 1, 1}, {35, 56, 60, 1, 1, 1}, {35, 61, -1, 1, 1, 1}},
        {{5}, {20, 15, 20, 1, 1, 1}, {40, 21, 25, 1, 1, 1}, {50, 26, 30, 1, 1, 1}, {100, 31, 35, 1, 1, 1}},
        {{22}, {1, 21, 25, 1, 1, 3}, {7, 26, 30, 1, 1, 1}, {10, 31, 35, 1, 1, 1}, {12, 36, 50, 1, 1, 1}},
        {{31}, {80, 80, -1, 1, 1, 1}}};
    barr[6] = new int[][][]{{{70}},
        {{73}, {10, 16, 20, 1, 1, 1}, {15, 21, 25, 1, 1, 1}, {20, 26, 30, 1, 1, 1}, {30, 31, 35, 1, 1, 1}, {35, 36, 40, 1, 1, 1}, {35, 41, 45, 1, 1, 1}, {35, 46, 50, 1, 1, 1}, {35, 51, 55, 1, 1, 1}, {35, 56, 60, 1, 1, 1}, {35, 61, -1, 1, 1, 1}},
        {{13}, {0, 15, 20, 1, 1, 1}, {20, 21, 25, 1, 1, 1}, {40, 26, 60, 1, 1, 1}, {100, 61, -1, 1, 1, 1}},
        {{45}, {20, 40, 50, 1, 1, 1}, {30, 51, 60, 1, 1, 1}, {50, 61, -1, 1, 1, 1}}};
    barr[7] = new int[][][]{{{20}},
        {{13}, {1, 16, 20, 1, 1, 1}, {1, 21, 25, 1, 1, 1}, {4, 26, 30, 1, 1, 1}, {5, 31, 35, 1, 1, 1}, {6, 36, -1, 1, 1, 1}},
        {{74}, {15, 30, 50, 1, 1, 1}, {40, 51, 60, 1, 1, 1}, {50, 61, -1, 1, 1, 1}},
        {{26}, {3, 22, 50, 1, 1, 1}, {6, 51, 60, 1, 1, 1}, {77, 61, -1, 1, 1, 1}}};
    barr[8] = new int[][][]{{{71}},
        {{75}, {5, 16, 20, 1, 1, 1}, {12, 21, 25, 1, 1, 1}, {14, 26, 30, 1, 1, 1}, {30, 31, 35, 1, 1, 1}, {35, 36, 40, 1, 1, 1}, {35, 41, 45, 1, 1, 1}, {35, 46, 50, 1, 1, 1}, {35, 51, 55, 1, 1, 1}, {35, 56, 60, 1, 1, 1}, {35, 61, -1, 1, 1, 1}},
        {{53}, {2, 22, 50, 1, 1, 1}, {5, 51, 60, 1, 1, 1}, {10, 61, -1, 1, 1, 1}},
        {{40}, {0, 40, 50, 1, 1, 1}, {1, 51, 60, 1, 1, 1}, {3, 61, -1, 1, 1, 1}}};
    barr[9] = new int[][][]{{{72}},
        {{75}, {35, 61, -1, 1, 1, 1}},
        {{53}, {2, 22, 50, 1, 1, 1}, {5, 51, 60, 1, 1, 1}, {10, 61, -1, 1, 1, 1}},
        {{40}, {0, 40, 50, 1, 1, 1}, {1, 51, 60, 1, 1, 1}, {3, 61, -1, 1, 1, 1}},
        {{60}, {100, 61, -1, 1, 1, 1}},
        {{28}, {8, 61, -1, 1, 1, 1}},
        {{48}, {3, 61, -1, 1, 1, 1}},
        {{43}, {10, 61, -1, 1, 1, 1}}};
    stageTable = barr;
    pendingRoll = 0;
    savedBytes = new byte[26];
    rmsName = "SGTM2";
    saveInvalid = new boolean[3];
    rankNum = new int[3];
    rankLevel = new int[3];
    rankPoints = new int[3];
    rankCount = new int[3];
    slotLives = new int[3];
    csrc = new int[3];
    accounts = new int[3][1];
    slotBonus = new int[3];
    slotPower = new int[3];
   loginIndex = -1;
    loaded = false;

  }

    /** Cleared once the save-and-teleport confirm has saved the slot. */
    static boolean autoSave;
}
