/*
 * Keeps the game's quest state in static fields: a fixed table of 18 tasks, a list of runtime
 * records for started tasks, and derived lists that point into those records. rebuildTaskEntries
 * and refreshEntries decide which tasks can be offered. renderNpcOfferPanel or startTask accepts a
 * task, and createActiveEntries then sorts its targets into per-kind lists that checkMonsterKill
 * and other callers advance through setTargetValue. advanceTaskSteps and completeTask hand a task
 * in, pay its rewards and rebuild the derived lists. Those lists hold positions in taskStates or
 * taskEntries rather than the objects, so they must be rebuilt after either vector changes.
 * saveTasks and loadTasks keep the records and the active list in one record store per save slot.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * All state and methods are static, so the class acts as one shared quest manager; an instance
 * made with the public constructor carries no state of its own.
 */
public final class GameContext
  
{
   //~ Static fields/initializers -----------------------------------------
   private static Vector activeTasks = new Vector(1, 1);
   /**
    * One TaskState per started task, holding id, progress, status and target counters.
    * activeTasks, pendingSteps and the target lists store positions in this vector. Records are
    * only ever appended (addTask) or cleared all at once (resetTasks), so those positions stay
    * valid until the next reset. Status 0 is in progress and 2 is finished.
    */
   private static Vector taskStates = new Vector(1, 1);
   /**
    * Position in taskStates of the record the tracker panel shows; setTargetValue sets it together
    * with panelVisible.
    */
   private static int currentTaskIndex = 0;
   /**
    * Raised by setTargetValue on every counter change and lowered by renderTaskPanel once the
    * panel text has been paged through and its timer is due.
    */
   public static boolean panelVisible = false;
   /**
    * Task ids that can be offered now, as SlotOffset elements built by rebuildTaskEntries. The
    * offer lists store positions in this vector, so removing an element shifts what later
    * positions mean until refreshEntries runs again.
    */
   private static Vector taskEntries = new Vector(1, 1);
   /**
    * Shorts per prerequisite entry in row [1] of a task.
    */
   private static int entryStride = 4;
   /**
    * Offers whose offer kind (row [2] word 0) is 3, each a Level holding a position in taskEntries
    * rather than a task id.
    */
   public static Vector availableTasks = new Vector(1, 1);
   /**
    * Offers of offer kind 1, each a Stub holding a taskEntries position.
    */
   private static Vector bonusEntries = new Vector(1, 1);
   /**
    * Offers of offer kind 2, each a Task holding a taskEntries position.
    */
   private static Vector rewardEntries = new Vector(1, 1);
   /**
    * Offers of offer kind 5, each a Marker holding a taskEntries position.
    */
   public static Vector scriptOffers = new Vector(1, 1);
   /**
    * Offers of kind 0, given by a sprite on the map. Each Pair holds a taskEntries position and
    * the id returned by spawnFromPoolA when the giver's marker was created. removeNpcOfferAt and
    * advanceTaskSteps use that id as an index into GameState.mapItems.
    */
   private static Vector npcOffers = new Vector(1, 1);
   /**
    * Position in npcOffers picked by tryOpenNpcOffer and read by renderNpcOfferPanel; -1 while
    * nothing is picked.
    */
   private static int selectedNpcOffer = -1;
   /**
    * Active targets of kind 3, each a Coordinate holding a taskStates position and a target slot.
    */
   public static Vector placeTargets = new Vector(1, 1);
   /**
    * Active targets of kind 1, each a Vec3 holding a taskStates position, a target slot and the
    * item id read from row [3].
    */
   public static Vector itemTargets = new Vector(1, 1);
   /**
    * Active targets of kind 2, each a Range read by checkMonsterKill.
    */
   private static Vector killTargets = new Vector(1, 1);
   /**
    * Active targets of kind 5, each a ScoreEntry holding a taskStates position and a target slot.
    */
   public static Vector scriptTargets = new Vector(1, 1);
   /**
    * Active targets of kind 0, each a Slot holding a taskStates position and a target slot.
    */
   private static Vector questEntries = new Vector(1, 1);
   /**
    * Shorts per target entry in row [3]. The (slot << 2) arithmetic in createActiveEntries matches
    * it only while it stays 4.
    */
   private static int targetStride = 4;
   /**
    * Handle elements naming the taskStates positions whose hand-in step is being watched.
    * clearPendingSteps rebuilds this list and advanceTaskSteps walks it.
    */
   private static Vector pendingSteps = new Vector(1, 1);
   /**
    * Shorts per reward entry in rows [5] and [6]; the static block below sets it to 4.
    */
   private static int rewardStride;

   static
   {
      rewardStride = 4;
   }
   //~ Constructors -------------------------------------------------------

   public GameContext()
   {
   }

   //~ Methods ------------------------------------------------------------
   private static void clearActiveLists()
   {
      // Empties the active list and the five target lists but leaves taskStates and pendingSteps
      // alone. This lets loadTasks throw away the activations made while replaying records and
      // then restore the saved active set.
      activeTasks.removeAllElements();
      questEntries.removeAllElements();
      itemTargets.removeAllElements();
      killTargets.removeAllElements();
      scriptTargets.removeAllElements();
      placeTargets.removeAllElements();
   }

   /**
    * Makes a taskStates record active. The position is appended first because createActiveEntries
    * reads it back from the last slot of activeTasks. The target entries are built next, then
    * updateTaskStatus may queue the hand-in step.
    */
   private static void activateTask(int taskIndex)
   {
      SlotIndex slotIndex = new SlotIndex(taskIndex);
      activeTasks.addElement(slotIndex);
      createActiveEntries(activeTasks.size() - 1);
      updateTaskStatus(taskIndex);
   }

   public static int getActiveCount()
   {
      return activeTasks.size();
   }

   /**
    * Maps a position in activeTasks to a position in taskStates.
    */
   public static int getActiveTaskIndex(int index)
   {
      return ((SlotIndex)activeTasks.elementAt(index)).taskIndex;
   }

   /**
    * Drops every record and clears the active and target lists; the rebuildEntries call then walks
    * an empty active list. taskEntries, the offer lists and pendingSteps are left as they are.
    */
   public static void resetTasks()
   {
      taskStates.removeAllElements();
      clearActiveLists();
      rebuildEntries();
   }

   /**
    * Adds or reopens the record for a task id, checking only the first record with that id. A
    * finished record still under the repeat limit in row [0][1] goes back to status 0 and is
    * reactivated with its old counters. Its progress, status and targets arguments are ignored
    * then. A finished record at the limit, or one still in progress, makes the call do nothing. A
    * new TaskState is appended and activated only when no record has this id. With limit 1, a task
    * finished once has progress 1, so starting it again is ignored.
    */
   private static void addTask(int id, int progress, int status, int[] targets)
   {

      boolean shouldAdd = true;

      for(int index = 0; index < taskStates.size(); index++)
      {
         if(getTaskId(index) != id)
            continue;
         // Status 2 is the finished state set by completeTask.
         if(getTaskStatus(index) == 2)
         {
            if(isTaskIncomplete(index))
            {
               setTaskStatus(index, 0);
               activateTask(index);
            }
            else
            {
               shouldAdd = false;
            }
         }
         else
         {
            shouldAdd = false;
         }
         break;
      }
      if(shouldAdd)
      {
         TaskState state = new TaskState(id, progress, status, targets);
         taskStates.addElement(state);
         activateTask(taskStates.size() - 1);
      }
   }

   /**
    * Files each target slot of the active task at activeTasks position index into the list for its
    * kind (row [3] word 0), so later lookups by kind need no table scan. The loop bound comes from
    * the record's targets array, not from the table. A kind 1 slot is also seeded from the bag:
    * when HeroBag.findSlot finds the item, the held count goes through setTargetValue, which also
    * pops the tracker panel. Kinds 4, 6 and unknown kinds get no entry.
    */
   private static void createActiveEntries(int index)
   {
      int slot = 0;
      while(true)
      {
         int taskIndex = getActiveTaskIndex(index);
         if(slot >= ((TaskState)taskStates.elementAt(taskIndex)).targets.length)
         {
            return;
         }
         int taskId = getTaskId(getActiveTaskIndex(index));
         switch(buildTaskTable()[taskId][3][slot * targetStride])
         {
            case 0:
            {
               Slot entry = new Slot(getActiveTaskIndex(index), slot);
               questEntries.addElement(entry);
               break;
            }
            case 1:
            {
               int id2 = getTaskId(getActiveTaskIndex(index));
               // (slot << 2) + 1 is the item id word, equal to slot * targetStride + 1 while the
               // stride is 4.
               short value = buildTaskTable()[id2][3][(slot << 2) + 1];
               Vec3 vec = new Vec3(getActiveTaskIndex(index), slot, value);
               itemTargets.addElement(vec);
               int id3 = getTaskId(getActiveTaskIndex(index));
               int found;
               // -1 means the item is not in the bag, and the counter keeps its current value.
               if((found = HeroBag.findSlot(buildTaskTable()[id3][3][(slot << 2) + 1])) != -1)
               {
                  setTargetValue(getActiveTaskIndex(index), slot, HeroBag.countAt(found));
               }
               break;
            }

            case 2:
            {
               Range range = new Range(getActiveTaskIndex(index), slot);
               killTargets.addElement(range);
               break;
            }

            case 3:
            {
               Coordinate coord = new Coordinate(getActiveTaskIndex(index), slot);
               placeTargets.addElement(coord);
               break;
            }

            // Kind 5 runs into default after adding, and default only breaks.
            case 5:
            {
               ScoreEntry score = new ScoreEntry(getActiveTaskIndex(index), slot);
               scriptTargets.addElement(score);
            }
            default:
               break;
         }
         slot++;
      }
   }

   /**
    * Regenerates the five target lists from activeTasks in order, leaving activeTasks itself as it
    * is. completeTask calls it after removing an active task so that the task's targets stop being
    * tracked.
    */
   private static void rebuildEntries()
   {
      questEntries.removeAllElements();
      placeTargets.removeAllElements();
      itemTargets.removeAllElements();
      scriptTargets.removeAllElements();
      killTargets.removeAllElements();

      for(int i = 0; i < activeTasks.size(); i++)
      {
         createActiveEntries(i);
      }
   }

   /**
    * Starts a task at progress 0 and status 0, with one zeroed counter per target entry in row
    * [3]. Each task in the table has one four-short target entry, so the array has length 1.
    */
   public static void startTask(byte taskId)
   {
      addTask(
         taskId, 0, 0, new int[getTaskCount(taskId)]);

   }

   public static int getTaskId(int index)
   {
      return ((TaskState)taskStates.elementAt(index)).id;
   }

   private static int getTaskProgress(int index)
   {
      return ((TaskState)taskStates.elementAt(index)).progress;
   }

   /**
    * True while the number of finishes is below the repeat limit in row [0] word 1. That limit is
    * 1 for each task in the table, so a record with progress 0 returns true and one with progress
    * 1 returns false.
    */
   private static boolean isTaskIncomplete(int index)
   {
      int progress = getTaskProgress(index);
      int id = getTaskId(index);
      if(progress >= buildTaskTable()[id][0][1])
      {
         return false;
      }
      return true;
   }

   private static int getTaskStatus(int index)
   {
      return ((TaskState)taskStates.elementAt(index)).status;
   }

   private static int[] getTaskTargets(int index)
   {
      return ((TaskState)taskStates.elementAt(index)).targets;
   }

   private static int getTargetValue(int index, int slot)
   {
      return ((TaskState)taskStates.elementAt(index)).targets[slot];
   }

   private static void setTaskStatus(int index, int status)
   {
      ((TaskState)taskStates.elementAt(index)).status = status;
   }

   /**
    * Writes one target counter, then restarts text paging and shows the tracker panel for that
    * record. Every progress update therefore brings up the panel, including the bag seeding done
    * in createActiveEntries.
    */
   public static void setTargetValue(int index, int slot, int value)
   {
      ((TaskState)taskStates.elementAt(index)).targets[slot] = value;

      TextPager.resetPaging(false);
      panelVisible = true;
      currentTaskIndex = index;
   }

   // Rows per task: [0] repeat limit at [1]; [1] prerequisites; [2] offer condition and giver;
   // [3] targets; [4] hand-in condition; [5] rewards on completion; [6] rewards on accept.
   // Entries in rows [1], [3], [5] and [6] are four shorts each.
   private static short[][][] buildTaskTable()
   {
      // Builds a new table on every call, and each table accessor in the class calls this method.
      // Nothing is cached, and changes made to a returned array are lost. The first index is the
      // task id, 0 to 17.
      short[][][] table = new short[18][][];
      short[][] stage0 = new short[7][];
      // Row [0] of task 0: word 1 is the repeat limit, here 1.
      short[] row2 = new short[4];
      row2[1] = 1;
      stage0[0] = row2;
      // An all-zero prerequisite is kind 0, a stat check where PlayerStats.getStat(0, 0) must be
      // at least 0.
      stage0[1] = new short[4];
      short[] row3 = new short[4];
      // Offer row: kind 5 at place 102, so rebuildTaskEntries lets this task through only while
      // GameState.sceneId is 102.
      row3[0] = 5;
      row3[1] = 102;
      row3[2] = 102;
      stage0[2] = row3;
      short[] row4 = new short[4];
      // Target row: one kind 5 target, which isTaskComplete counts as met once its counter is
      // above 0.
      row4[0] = 5;
      row4[1] = 104;
      row4[2] = 104;
      stage0[3] = row4;
      // An all-zero hand-in row is kind 0: updateTaskStatus always queues it, and advanceTaskSteps
      // completes the task as soon as its targets are met, with no giver involved.
      stage0[4] = new short[4];
      short[] row5 = new short[4];
      // Reward kind 1 with arg1 0 and arg2 173, which completeTask passes as
      // PlayerStats.gainExpIfActive(0, 173).
      row5[0] = 1;
      row5[2] = 173;
      stage0[5] = row5;
      // An empty accept row gives applyAcceptRewards nothing to pay.
      stage0[6] = new short[0];
      table[0] = stage0;
      short[][] stage1 = new short[7][];
      short[] row7 = new short[4];
      row7[1] = 1;
      stage1[0] = row7;
      short[] row8 = new short[4];
      // Prerequisite kind 3 with id 0: task 1 can be offered only after a record for task 0
      // reaches status 2.
      row8[0] = 3;
      stage1[1] = row8;
      short[] row9 = new short[4];
      row9[0] = 5;
      row9[1] = 201;
      row9[2] = 201;
      stage1[2] = row9;
      short[] row10 = new short[4];
      row10[0] = 5;
      row10[1] = 201;
      row10[2] = 16;
      stage1[3] = row10;
      stage1[4] = new short[4];
      short[] row11 = new short[4];
      row11[0] = 1;
      row11[2] = 30;
      stage1[5] = row11;
      stage1[6] = new short[0];
      table[1] = stage1;
      short[][] stage2 = new short[7][];
      short[] row13 = new short[4];
      row13[1] = 1;
      stage2[0] = row13;
      short[] row14 = new short[4];
      row14[0] = 3;
      row14[1] = 1;
      stage2[1] = row14;
      short[] row15 = new short[4];
      // Offer kind 0 in scene 201 with giver code 31. 31 % 10 is 1, so the giver is
      // GameState.mapItems[3 + ScriptController.sceneActorStart]. Word 3, 84, is the dialog id
      // started when the task is accepted.
      row15[1] = 201;
      row15[2] = 31;
      row15[3] = 84;
      stage2[2] = row15;
      short[] row16 = new short[4];
      row16[0] = 5;
      row16[1] = 303;
      row16[2] = 303;
      stage2[3] = row16;
      // Hand-in kind 1 in scene 201 with giver code 31 and dialog 364. updateTaskStatus queues the
      // step only while GameState.sceneId is 201.
      stage2[4] = new short[]{1, 201, 31, 364};
      // Eight shorts hold two rewards. The first is kind 1 with arg2 50. The second is kind 3 with
      // arg1 30, which completeTask applies as HeroBag.increase(30).
      short[] row17 = new short[8];
      row17[0] = 1;
      row17[2] = 50;
      row17[4] = 3;
      row17[5] = 30;
      stage2[5] = row17;
      short[] row18 = new short[4];
      // Accept reward kind 8: applyAcceptRewards calls ScriptController.startScript(48, true), the
      // flag being arg2 == 0.
      row18[0] = 8;
      row18[1] = 48;
      stage2[6] = row18;
      table[2] = stage2;
      short[][] stage3 = new short[7][];
      short[] row20 = new short[4];
      row20[1] = 1;
      stage3[0] = row20;
      short[] row21 = new short[4];
      row21[0] = 3;
      row21[1] = 1;
      stage3[1] = row21;
      short[] row22 = new short[4];
      row22[0] = 5;
      row22[1] = 303;
      row22[2] = 21;
      stage3[2] = row22;
      short[] row23 = new short[4];
      row23[0] = 5;
      row23[1] = 601;
      row23[2] = 601;
      stage3[3] = row23;
      stage3[4] = new short[]{1, 201, 31, 364};
      short[] row24 = new short[8];
      row24[0] = 1;
      row24[2] = 60;
      row24[4] = 3;
      row24[5] = 40;
      stage3[5] = row24;
      stage3[6] = new short[0];
      table[3] = stage3;
      short[][] stage4 = new short[7][];
      short[] row26 = new short[4];
      row26[1] = 1;
      stage4[0] = row26;
      short[] row27 = new short[4];
      row27[0] = 3;
      row27[1] = 3;
      stage4[1] = row27;
      short[] row28 = new short[4];
      row28[1] = 201;
      row28[2] = 31;
      row28[3] = 361;
      stage4[2] = row28;
      short[] row29 = new short[4];
      // Item target: kind 1, item 69, count 5. buildProgressText shows it as held/5, with the held
      // count capped at 5.
      row29[0] = 1;
      row29[1] = 69;
      row29[2] = 5;
      stage4[3] = row29;
      stage4[4] = new short[]{1, 201, 31, 364};
      short[] row30 = new short[8];
      row30[0] = 1;
      row30[2] = 80;
      row30[4] = 3;
      row30[5] = 50;
      stage4[5] = row30;
      short[] row31 = new short[4];
      row31[0] = 8;
      row31[1] = 3910;
      stage4[6] = row31;
      table[4] = stage4;
      short[][] stage5 = new short[7][];
      short[] row33 = new short[4];
      row33[1] = 1;
      stage5[0] = row33;
      short[] row34 = new short[4];
      row34[0] = 3;
      row34[1] = 4;
      stage5[1] = row34;
      short[] row35 = new short[4];
      row35[1] = 201;
      row35[2] = 31;
      row35[3] = 356;
      stage5[2] = row35;
      short[] row36 = new short[4];
      row36[0] = 5;
      row36[1] = 803;
      row36[2] = 803;
      stage5[3] = row36;
      stage5[4] = new short[]{1, 201, 31, 364};
      short[] row37 = new short[8];
      row37[0] = 1;
      row37[2] = 100;
      row37[4] = 3;
      row37[5] = 50;
      stage5[5] = row37;
      // Two accept rewards of kind 5, each passed to MainScreen.queueDoorChange as (arg1, arg2,
      // arg3): first (0, 5, 1), then (0, 0, 2).
      short[] row38 = new short[8];
      row38[0] = 5;
      row38[2] = 5;
      row38[3] = 1;
      row38[4] = 5;
      row38[7] = 2;
      stage5[6] = row38;
      table[5] = stage5;
      short[][] stage6 = new short[7][];
      short[] row40 = new short[4];
      row40[1] = 1;
      stage6[0] = row40;
      short[] row41 = new short[4];
      row41[0] = 3;
      row41[1] = 5;
      stage6[1] = row41;
      short[] row42 = new short[4];
      row42[1] = 201;
      row42[2] = 31;
      row42[3] = 363;
      stage6[2] = row42;
      // Kill target: kind 2, scene 903, sprite type 20, count 1. checkMonsterKill raises the
      // counter from 0 to 1 on the first such kill and ignores later ones.
      stage6[3] = new short[]{2, 903, 20, 1};
      stage6[4] = new short[]{1, 201, 31, 364};
      short[] row43 = new short[8];
      row43[0] = 1;
      row43[2] = 150;
      row43[4] = 3;
      row43[5] = 70;
      stage6[5] = row43;
      short[] row44 = new short[4];
      row44[0] = 5;
      row44[2] = 7;
      row44[3] = 1;
      stage6[6] = row44;
      table[6] = stage6;
      short[][] stage7 = new short[7][];
      short[] row46 = new short[4];
      row46[1] = 1;
      stage7[0] = row46;
      short[] row47 = new short[4];
      row47[0] = 3;
      row47[1] = 6;
      stage7[1] = row47;
      short[] row48 = new short[4];
      row48[1] = 201;
      row48[2] = 31;
      row48[3] = 398;
      stage7[2] = row48;
      short[] row49 = new short[4];
      row49[0] = 5;
      row49[1] = 1103;
      row49[2] = 1103;
      stage7[3] = row49;
      stage7[4] = new short[]{1, 201, 31, 364};
      short[] row50 = new short[8];
      row50[0] = 1;
      row50[2] = 150;
      row50[4] = 3;
      row50[5] = 70;
      stage7[5] = row50;
      short[] row51 = new short[4];
      row51[0] = 5;
      row51[2] = 8;
      row51[3] = 1;
      stage7[6] = row51;
      table[7] = stage7;
      short[][] stage8 = new short[7][];
      short[] row53 = new short[4];
      row53[1] = 1;
      stage8[0] = row53;
      short[] row54 = new short[4];
      row54[0] = 3;
      row54[1] = 7;
      stage8[1] = row54;
      short[] row55 = new short[4];
      row55[1] = 201;
      row55[2] = 31;
      row55[3] = 365;
      stage8[2] = row55;
      short[] row56 = new short[4];
      row56[0] = 5;
      row56[1] = 1203;
      row56[2] = 1203;
      stage8[3] = row56;
      // Task 8 has an all-zero hand-in row (kind 0), so it completes without a giver once its
      // target is met.
      stage8[4] = new short[4];
      short[] row57 = new short[8];
      row57[0] = 1;
      row57[2] = 150;
      row57[4] = 3;
      row57[5] = 80;
      stage8[5] = row57;
      short[] row58 = new short[4];
      row58[0] = 5;
      row58[2] = 10;
      row58[3] = 1;
      stage8[6] = row58;
      table[8] = stage8;
      short[][] stage9 = new short[7][];
      short[] row60 = new short[4];
      row60[1] = 1;
      stage9[0] = row60;
      short[] row61 = new short[4];
      row61[0] = 3;
      row61[1] = 7;
      stage9[1] = row61;
      short[] row62 = new short[4];
      row62[0] = 5;
      row62[1] = 1204;
      row62[2] = 1204;
      stage9[2] = row62;
      short[] row63 = new short[4];
      row63[0] = 5;
      row63[1] = 1403;
      row63[2] = 1403;
      stage9[3] = row63;
      stage9[4] = new short[]{1, 201, 31, 364};
      short[] row64 = new short[8];
      row64[0] = 1;
      row64[2] = 150;
      row64[4] = 3;
      row64[5] = 100;
      stage9[5] = row64;
      stage9[6] = new short[0];
      table[9] = stage9;
      short[][] stage10 = new short[7][];
      short[] row66 = new short[4];
      row66[1] = 1;
      stage10[0] = row66;
      short[] row67 = new short[4];
      row67[0] = 3;
      row67[1] = 9;
      stage10[1] = row67;
      short[] row68 = new short[4];
      row68[1] = 201;
      row68[2] = 31;
      row68[3] = 399;
      stage10[2] = row68;
      stage10[3] = new short[]{2, 1503, 70, 1};
      stage10[4] = new short[]{1, 201, 31, 364};
      short[] row69 = new short[8];
      row69[0] = 1;
      row69[2] = 150;
      row69[4] = 3;
      row69[5] = 100;
      stage10[5] = row69;
      short[] row70 = new short[4];
      row70[0] = 5;
      row70[2] = 13;
      row70[3] = 1;
      stage10[6] = row70;
      table[10] = stage10;
      short[][] stage11 = new short[7][];
      short[] row72 = new short[4];
      row72[1] = 1;
      stage11[0] = row72;
      short[] row73 = new short[4];
      row73[0] = 3;
      row73[1] = 10;
      stage11[1] = row73;
      short[] row74 = new short[4];
      row74[1] = 201;
      row74[2] = 31;
      row74[3] = 369;
      stage11[2] = row74;
      short[] row75 = new short[4];
      row75[0] = 5;
      row75[1] = 1703;
      row75[2] = 1703;
      stage11[3] = row75;
      stage11[4] = new short[]{1, 201, 31, 364};
      short[] row76 = new short[8];
      row76[0] = 1;
      row76[2] = 150;
      row76[4] = 3;
      row76[5] = 100;
      stage11[5] = row76;
      short[] row77 = new short[4];
      row77[0] = 5;
      row77[2] = 14;
      row77[3] = 1;
      stage11[6] = row77;
      table[11] = stage11;
      short[][] stage12 = new short[7][];
      short[] row79 = new short[4];
      row79[1] = 1;
      stage12[0] = row79;
      short[] row80 = new short[4];
      row80[0] = 3;
      row80[1] = 11;
      stage12[1] = row80;
      short[] row81 = new short[4];
      row81[1] = 201;
      row81[2] = 31;
      row81[3] = 400;
      stage12[2] = row81;
      short[] row82 = new short[4];
      row82[0] = 5;
      row82[1] = 1803;
      row82[2] = 1803;
      stage12[3] = row82;
      stage12[4] = new short[]{1, 201, 31, 364};
      short[] row83 = new short[8];
      row83[0] = 1;
      row83[2] = 150;
      row83[4] = 3;
      row83[5] = 150;
      stage12[5] = row83;
      stage12[6] = new short[0];
      table[12] = stage12;
      short[][] stage13 = new short[7][];
      short[] row85 = new short[4];
      row85[1] = 1;
      stage13[0] = row85;
      short[] row86 = new short[4];
      row86[0] = 3;
      row86[1] = 12;
      stage13[1] = row86;
      short[] row87 = new short[4];
      row87[1] = 201;
      row87[2] = 31;
      row87[3] = 376;
      stage13[2] = row87;
      short[] row88 = new short[4];
      row88[0] = 5;
      row88[1] = 2003;
      row88[2] = 2003;
      stage13[3] = row88;
      stage13[4] = new short[]{1, 201, 31, 364};
      short[] row89 = new short[8];
      row89[0] = 1;
      row89[2] = 200;
      row89[4] = 3;
      row89[5] = 150;
      stage13[5] = row89;
      short[] row90 = new short[4];
      row90[0] = 5;
      row90[2] = 17;
      row90[3] = 1;
      stage13[6] = row90;
      table[13] = stage13;
      short[][] stage14 = new short[7][];
      short[] row92 = new short[4];
      row92[1] = 1;
      stage14[0] = row92;
      short[] row93 = new short[4];
      row93[0] = 3;
      row93[1] = 13;
      stage14[1] = row93;
      short[] row94 = new short[4];
      row94[1] = 201;
      row94[2] = 31;
      row94[3] = 377;
      stage14[2] = row94;
      stage14[3] = new short[]{2, 2103, 71, 1};
      stage14[4] = new short[]{1, 201, 31, 364};
      short[] row95 = new short[8];
      row95[0] = 1;
      row95[2] = 200;
      row95[4] = 3;
      row95[5] = 160;
      stage14[5] = row95;
      short[] row96 = new short[4];
      row96[0] = 5;
      row96[2] = 19;
      row96[3] = 1;
      stage14[6] = row96;
      table[14] = stage14;
      short[][] stage15 = new short[7][];
      short[] row98 = new short[4];
      row98[1] = 1;
      stage15[0] = row98;
      short[] row99 = new short[4];
      row99[0] = 3;
      row99[1] = 14;
      stage15[1] = row99;
      short[] row100 = new short[4];
      row100[1] = 201;
      row100[2] = 31;
      row100[3] = 401;
      stage15[2] = row100;
      short[] row101 = new short[4];
      row101[0] = 5;
      row101[1] = 2403;
      row101[2] = 2403;
      stage15[3] = row101;
      stage15[4] = new short[]{1, 201, 31, 364};
      short[] row102 = new short[8];
      row102[0] = 1;
      row102[2] = 200;
      row102[4] = 3;
      row102[5] = 180;
      stage15[5] = row102;
      short[] row103 = new short[4];
      row103[0] = 5;
      row103[2] = 20;
      row103[3] = 1;
      stage15[6] = row103;
      table[15] = stage15;
      short[][] stage16 = new short[7][];
      short[] row105 = new short[4];
      row105[1] = 1;
      stage16[0] = row105;
      short[] row106 = new short[4];
      row106[0] = 3;
      row106[1] = 15;
      stage16[1] = row106;
      short[] row107 = new short[4];
      row107[1] = 201;
      row107[2] = 31;
      row107[3] = 379;
      stage16[2] = row107;
      short[] row108 = new short[4];
      row108[0] = 5;
      row108[1] = 2703;
      row108[2] = 2703;
      stage16[3] = row108;
      // Same hand-in scene and giver code as the other kind 1 hand-ins, but dialog 420.
      stage16[4] = new short[]{1, 201, 31, 420};
      short[] row109 = new short[8];
      row109[0] = 1;
      row109[2] = 300;
      row109[4] = 3;
      row109[5] = 300;
      stage16[5] = row109;
      short[] row110 = new short[4];
      row110[0] = 5;
      row110[2] = 23;
      row110[3] = 1;
      stage16[6] = row110;
      table[16] = stage16;
      short[][] stage17 = new short[7][];
      short[] row112 = new short[4];
      row112[1] = 1;
      stage17[0] = row112;
      short[] row113 = new short[4];
      row113[0] = 3;
      row113[1] = 16;
      stage17[1] = row113;
      short[] row114 = new short[4];
      row114[1] = 201;
      row114[2] = 31;
      row114[3] = 380;
      stage17[2] = row114;
      short[] row115 = new short[4];
      row115[0] = 5;
      row115[1] = 3003;
      row115[2] = 3003;
      stage17[3] = row115;
      // Task 17 also completes through a kind 0 hand-in.
      stage17[4] = new short[4];
      short[] row116 = new short[8];
      row116[0] = 1;
      row116[2] = 400;
      row116[4] = 3;
      row116[5] = 300;
      stage17[5] = row116;
      short[] row117 = new short[4];
      row117[0] = 5;
      row117[2] = 26;
      row117[3] = 1;
      stage17[6] = row117;
      table[17] = stage17;
      return table;
   }

   /**
    * Two strings per task id, 36 in all for the 18 tasks: the title at 2 * id and the description
    * at 2 * id + 1. A new array is built on every call.
    */
   private static String[] getTextTable()
   {
      return new String[]{
      "\u9003\u51fa\u6d1e\u7a9f", 
      "\u5c3d\u5feb\u9003\u51fa\u6d1e\u7a9f\u5e76\u6446\u8131\u9b54\u7269\u7684\u8ffd\u6740", 
      "\u548c\u5e08\u7236\u5bf9\u8bdd", 
      "\u548c\u5e08\u7236\u5bf9\u8bdd", 
      "\u6751\u5916\u9a71\u9b54", 
      "\u53bb\u6751\u5916\u7684\u4e1c\u5434\u5927\u5e10\u524d\u6bb5\u51fb\u8d25\u9b54\u7269", 
      "\u5bff\u6625\u4f1a\u8bae", 
      "\u53bb\u5bff\u6625\u4e0e\u5e08\u7236\u7b49\u4eba\u4f1a\u5408", 
      "\u6536\u96c6\u67aa\u5934", 
      "\u53bb\u4e1c\u5434\u5927\u5e10\u524d\u6bb5\u548c\u4e2d\u6bb5\u6536\u96c6\u65ad\u4e86\u7684\u67aa\u5934", 
      "\u5b59\u7b56\u7684\u6311\u6218", 
      "\u53bb\u6d1e\u5929\u6e56\u4e2d\u6bb5\u63a5\u53d7\u5b59\u7b56\u7684\u6311\u6218", 
      "\u9a71\u9b54\u4ee41", 
      "\u5230\u6d1e\u5929\u6e56\u540e\u6bb5\u6d88\u706d\u548c\u55d4\u5916\u578b\u76f8\u4f3c\u7684\u9b54\u7269", 
      "\u63a2\u7d22\u5730\u56fe", 
      "\u641c\u7d22\u5730\u56fe\u5230\u516b\u516c\u5c71\u4e2d\u6bb5", 
      "\u5bfb\u627e\u9b54\u6e90", 
      "\u63a2\u5bfb\u516b\u516c\u5c71\u540e\u6bb5\u4e0d\u5bfb\u5e38\u9b54\u6c14\u7684\u6765\u6e90", 
      "\u89e3\u6551\u5b59\u7b56", 
      "\u53bb\u7eaa\u7075\u5927\u5e10\u4e2d\u6bb5\u89e3\u6551\u5b59\u7b56", 
      "\u9a71\u9b54\u4ee42", 
      "\u5230\u7eaa\u7075\u5927\u5e10\u540e\u6bb5\u6d88\u706d\u548c\u8d2a\u5916\u578b\u76f8\u4f3c\u7684\u9b54\u7269", 
      "\u5de2\u6e56\u91c7\u836f", 
      "\u524d\u5f80\u5de2\u6e56\u5bfb\u627e\u5e08\u7236\u9700\u8981\u7684\u8349\u836f", 
      "\u6253\u6270\u805a\u4f1a", 
      "\u53bb\u5de2\u6e56\u540e\u6bb5\u6253\u6405\u7206\u708e\u9b54\u7684\u805a\u4f1a", 
      "\u89c1\u5b59\u7b56", 
      "\u53bb\u7d2b\u84ec\u5c71\u4e2d\u6bb5\u627e\u5b59\u7b56", 
      "\u9a71\u9b54\u4ee43", 
      "\u5230\u7d2b\u84ec\u5c71\u540e\u6bb5\u6d88\u706d\u548c\u75f4\u5916\u578b\u76f8\u4f3c\u7684\u9b54\u7269", 
      "\u63a2\u7d22\u5730\u56fe", 
      "\u63a2\u7d22\u5230\u53cc\u51e4\u6e56\u540e\u6bb5", 
      "\u5bfb\u627e\u539f\u56e0", 
      "\u5230\u5929\u67f1\u5c71\u540e\u6bb5\u627e\u5bfb\u58eb\u5352\u51fa\u6ca1\u7684\u539f\u56e0", 
      "\u53bb\u4e07\u4f5b\u6e56", 
      "\u524d\u5f80\u4e07\u4f5b\u6e56"
      };
   }

   /**
    * Returns the description of a task id followed by a newline; for id 3 that is element 7 of the
    * text table.
    */
   public static String getTaskText(int index)
   {
      return (
            GraphicsUtil.appendString(
                  GraphicsUtil.appendString(
                     new StringBuffer(),
                     getTextTable()[(index << 1) + 1]),
                     "\n")).toString();
   }

   /**
    * Lists the kind 1 targets of a task id, one line each, made from getTaskTitle(index), the
    * separator and the required count in arg2. Other target kinds add nothing, so a task without
    * item targets yields an empty string.
    */
   private static String buildRequirementText(int index)
   {
      StringBuffer text = new StringBuffer();
      for(int i = 0; i < getTaskCount(index); i++)
      {

         switch(getTargetKind(index, i))
         {
            case 1:
            {
               text =
                  GraphicsUtil.appendString(
                        GraphicsUtil.appendShort(
                              GraphicsUtil.appendString(
                                    GraphicsUtil.appendString(
                                       text, getTaskTitle(index)),
                                       " X "),
                                       getTargetArg2(index, i)),
                                       "\n");
               break;
            }

            default:
               break;
         }
      }
      return text.toString();
   }

   /**
    * Builds the completion-reward block for a task id under a fixed header. Kind 0 lines use
    * getTaskTitle on arg1 with count arg2. Kind 1 shows arg2 after its label, and kind 3 shows
    * arg1 after its label. Kinds 2, 4, 5, 6 and 8 add no line, so task 2 yields the header, a line
    * with 50 and a line with 30.
    */
   public static String buildRewardText(int id)
   {

      StringBuffer text = new StringBuffer();

      StringBuffer result =
         GraphicsUtil.appendString(text, "\u4efb\u52a1\u5956\u52b1:\n");

      for(int i = 0; i < getRewardCount(id); i++)
      {
         switch(getRewardKind(id, i))
         {
            case 0:
            {
               result =
                  GraphicsUtil.appendString(
                        GraphicsUtil.appendShort(
                              GraphicsUtil.appendString(
                                    GraphicsUtil.appendString(
                                       result, getTaskTitle(getRewardArg1(id, i))),
                                       " X "),
                                       getRewardArg2(id, i)),
                                       "\n");
               break;
            }

            case 1:
            {
               result =
                  GraphicsUtil.appendString(
                        GraphicsUtil.appendShort(
                           GraphicsUtil.appendString(result, "\u7ecf\u9a8c: "),
                           getRewardArg2(id, i)),
                           "\n");
               break;
            }

            // Kind 3 runs into default after appending, and default only breaks.
            case 3:
            {
               result =
                  GraphicsUtil.appendString(
                        GraphicsUtil.appendShort(
                           GraphicsUtil.appendString(result, "\u91d1\u5e01: "),
                           getRewardArg1(id, i)),
                           "\n");
            }

            default:
               break;
         }
      }
      return result.toString();
   }

   /**
    * Builds tracker lines for a taskStates position, taking target kinds from that task's row [3].
    * A kind 1 line shows the item name, the held count capped at the required count, and the
    * required count. It gets the done marker once held >= required, so holding 7 of 5 shows 5/5
    * plus the marker. Other kinds except 3 produce no line.
    */
   public static String buildProgressText(int index)
   {
      StringBuffer text = new StringBuffer();
      for(int i = 0; i < getTaskTargets(index).length; i++)
      {
         switch(getTargetKind(getTaskId(index), i))
         {
            case 1:
            {
               StringBuffer line =
                  GraphicsUtil.appendShort(
                        GraphicsUtil.appendString(
                              GraphicsUtil.appendInt(
                                    GraphicsUtil.appendString(
                                          GraphicsUtil.appendString(
                                             text,
                                             ItemData.getName(getTargetArg1(getTaskId(index), i))),
                                             ":"),
                                             getTargetValue(index, i)
                                                 > getTargetArg2(getTaskId(index), i)
                                             ? getTargetArg2(getTaskId(index), i)
                                             : getTargetValue(index, i)),
                                             "/"),
                                             getTargetArg2(getTaskId(index), i));
               if(getTargetValue(index, i) >= getTargetArg2(getTaskId(index), i))
               {
                  line = GraphicsUtil.appendString(line, "<\u5b8c>");
               }
               text = GraphicsUtil.appendString(line, "\n");
               break;
            }

            // A kind 3 line names a place and gets the done marker once its counter is above 0.
            // Its place word splits into group and index, so 1203 selects getPlaceNames()[12][3].
            case 3:
            {
               StringBuffer line =
                  GraphicsUtil.appendString(
                        GraphicsUtil.appendString(
                           text, "\u524d\u5f80"),
                           MapData.getPlaceNames()[getTargetArg1(getTaskId(index), i) / 100][getTargetArg1(getTaskId(index), i) % 100]);
               if(getTargetValue(index, i) > 0)
               {
                  line = GraphicsUtil.appendString(line, "<\u5b8c>");
               }
               text = GraphicsUtil.appendString(line, "\n");
               break;
            }

            default:
               break;
         }
      }
      return text.toString();
   }

   /**
    * Draws the tracker for the record at currentTaskIndex while panelVisible is set. The text is
    * the prefix string and title, a finished marker if isTaskComplete passes, then the progress
    * lines, all paged by TextPager from screenY down inside a clip.
    */
   public static void renderTaskPanel(int taskId, int screenY)
   {
      if(panelVisible)
      {
         GraphicsUtil.setClipAligned(
            main.GameState.graphics,
            0,
            screenY,
            main.MainScreen.screenWidth,
            main.MainScreen.screenHeight,
            0);
         StringBuffer head =
            GraphicsUtil.appendString(
                  GraphicsUtil.appendString(
                     new StringBuffer(),
                     "0x00D000"),
                     getTaskTitle(getTaskId(currentTaskIndex)));
         if(isTaskComplete((byte)currentTaskIndex))
         {
            head = GraphicsUtil.appendString(head, "<\u5df2\u5b8c\u6210>");
         }
         StringBuffer body =
            GraphicsUtil.appendString(
               GraphicsUtil.appendString(head, "^\n"),
               buildProgressText(currentTaskIndex));
         TextPager.drawPagedLine(
            main.GameState.graphics,
            body.toString(),
            16777215,
            0,
            screenY,
            main.MainScreen.screenWidth,
            main.MainScreen.screenHeight);
         // The panel hides itself only when the pager has shown every line, nextPage reports no
         // further page, and PanelRenderer.isTimerDue(25) is true. Paging is reset so that the
         // next popup starts at its first page.
         if(
            TextPager.allLinesShown()
               && !TextPager.nextPage()
               && PanelRenderer.isTimerDue(25))
         {
            TextPager.resetPaging(false);
            panelVisible = false;
         }
      }
   }

   /**
    * Title of a task id, element 2 * id of the text table.
    */
   public static String getTaskTitle(int index)
   {
      return getTextTable()[index << 1];
   }

   /**
    * Removes by position, so every later position that an offer list still holds now names a
    * different task until refreshEntries runs.
    */
   public static void removeTaskEntry(int index)
   {
      taskEntries.removeElementAt(index);
   }

   private static void addTaskEntry(int index)
   {
      SlotOffset offset = new SlotOffset(index);
      taskEntries.addElement(offset);
   }

   /**
    * Recomputes, in id order, which task ids can be offered. A task qualifies when all of these
    * hold: its offer kind is 0, 2, 3 or 5; its offer place is the current scene or -1; every
    * prerequisite in row [1] passes; no record for it is still in progress; and it has no record,
    * or its record is under the repeat limit.
    */
   public static void rebuildTaskEntries()
   {
      taskEntries.removeAllElements();
      for(int i = 0; i < buildTaskTable().length; i++)
      {

         // Here 0 means the offer-place check passed and the task goes on to the prerequisite
         // checks, while 1 skips the task. Offer kinds 1, 4 and unknown kinds always get 1.
         int visible;
         switch(buildTaskTable()[i][2][0])
         {
            case 0:
            case 2:
            case 3:
            case 5:
            {
               if(
                  buildTaskTable()[i][2][1] != main.GameState.sceneId
                     && buildTaskTable()[i][2][1] != -1)
               {
                  visible = 1;
                  break;
               }
               visible = 0;
               break;
            }

            default:
               visible = 1;
         }
         if(visible == 0)
         {
            int current = i;
            int stepIndex = 0;

            int blocked;
           // Walks the prerequisite entries in order; the first failing one sets blocked to 1 and
           // leaves through the label.
           l2: while (true)
            {
               if(stepIndex < buildTaskTable()[current][1].length / entryStride)
               {
                  switch(buildTaskTable()[current][1][stepIndex * entryStride])
                  {
                     // Kind 0: PlayerStats.getStat(requirement id, word 2) must reach the minimum
                     // in word 3.
                     case 0:
                     {
                        short value = getRequirementId(current, stepIndex);

                        int owned =
                           PlayerStats.getStat(
                              value, buildTaskTable()[current][1][stepIndex * entryStride + 2]);

                        if(
                           owned
                              < buildTaskTable()[current][1][stepIndex * entryStride + 3])
                         {
                           blocked = 1;
                           break l2;
                        }
                        break;
                     }

                     // Kind 1: the current scene must equal the requirement id, unless the id is
                     // -1.
                     case 1:
                        if(
                           getRequirementId(current, stepIndex) != main.GameState.sceneId
                              && getRequirementId(current, stepIndex) != -1)
                         {
                           blocked = 1;
                           break l2;
                        }
                        break;

                     // Kind 2: the script named by the requirement id must not be reported as not
                     // started by ScriptController.isNotStarted.
                     case 2:
                        if(main.ScriptController.isNotStarted(getRequirementId(current, stepIndex)))
                        {
                           blocked = 1;
                           break l2;
                        }
                        break;

                     // Kind 3: some record with the requirement id must have status 2. The
                     // fall-through into default only breaks.
                     case 3:
                     {
                        int none = 1;
                        for(int j = 0; j < taskStates.size(); j++)
                        {
                           if(
                              getTaskId(j) == getRequirementId(current, stepIndex)
                                 && getTaskStatus(j) == 2)
                            {
                              none = 0;
                              break;
                           }
                        }
                        if(none != 0)
                        {
                           blocked = 1;
                           break l2;
                        }
                     }

                     default:
                        break;
                  }
                  stepIndex++;
                  continue;
               }
               // Reached once every prerequisite passes. The first record with this task id blocks
               // the offer if it is not finished; no record, or a finished one, sets blocked to 0.
               int k = 0;
             while (true)
               {
                  if(k < taskStates.size())
                  {
                     if(current != getTaskId(k))
                     {
                        k++;
                        continue;
                     }
                     if(getTaskStatus(k) != 2)
                     {
                        blocked = 1;
                        break;
                     }
                  }
                  blocked = 0;
                  break;
               }
               break;
            }
            // A task with a record is offered again only while isTaskIncomplete says it is under
            // its repeat limit.
            if(blocked == 0)
            {
               int k = 0;

               int found;
             while (true)
               {
                  if(k >= taskStates.size())
                  {
                     found = -1;
                     break;
                  }
                  if(getTaskId(k) == i)
                  {
                     found = k;
                     break;
                  }
                  k++;
               }
               if(found == -1)
               {
                  addTaskEntry(i);
               }
               else if(isTaskIncomplete(found))
               {
                  addTaskEntry(i);
               }
            }
         }
      }
   }

   /**
    * Maps a taskEntries position to a task id.
    */
   public static int getTaskIdAt(int index)
   {
      return ((SlotOffset)taskEntries.elementAt(index)).taskId;
   }

   /**
    * Word 1 of a prerequisite entry, read as a stat id, scene, script or task id depending on the
    * entry's kind.
    */
   private static short getRequirementId(int taskId, int step)
   {
      return buildTaskTable()[taskId][1][step * entryStride + 1];
   }

   /**
    * Clears all five offer lists, then sorts each taskEntries position into one of them by the
    * task's offer kind. Kind 0 also spawns a marker on the giver sprite and keeps the returned id
    * so that removeNpcOfferAt can clear it. The lists store taskEntries positions, so this must
    * run again after taskEntries changes.
    */
   public static void refreshEntries()
   {
      npcOffers.removeAllElements();
      rewardEntries.removeAllElements();
      availableTasks.removeAllElements();
      bonusEntries.removeAllElements();
      scriptOffers.removeAllElements();

      for(int i = 0; i < taskEntries.size(); i++)
      {

         int id = getTaskIdAt(i);

         switch(buildTaskTable()[id][2][0])
         {
            case 0:
            {
               int key = getTaskIdAt(i);

               short value;
               // Giver codes ending in 0 name a fixed map item at code / 10; other codes are
               // offset by ScriptController.sceneActorStart. Code 30 gives index 3, and code 31
               // gives 3 + sceneActorStart.
               if(buildTaskTable()[key][2][2] % 10 == 0)
               {
                  int key3 = getTaskIdAt(i);
                  value = (short)(buildTaskTable()[key3][2][2] / 10);
               }
               else
               {
                  int key3 = getTaskIdAt(i);
                  value =
                     (short)(buildTaskTable()[key3][2][2] / 10
                        + main.ScriptController.sceneActorStart);
               }

               main.Sprite sprite;

               int spriteId =
                  (sprite = main.GameState.mapItems[value]).spawnFromPoolA(
                     sprite.spriteIndex,
                     false,
                     78,
                     0,
                     sprite.groupIndex,
                     false,
                     0,
                     0,
                     0);

               Pair pair = new Pair(i, spriteId);
               npcOffers.addElement(pair);
               break;
            }

            case 1:
            {
               Stub stub = new Stub(i);
               bonusEntries.addElement(stub);
               break;
            }
   

            case 2:
            {
               Task task = new Task(i);
               rewardEntries.addElement(task);
               break;
            }

            case 3:
            {
               Level level = new Level(i);
               availableTasks.addElement(level);
               break;
            }

            case 5:
            {
               Marker marker = new Marker(i);
               scriptOffers.addElement(marker);
            }

            default:
               break;
         }
      }
   }

   public static void removeAvailableAt(int index)
   {
      availableTasks.removeElementAt(index);
   }

   /**
    * Returns the taskEntries position held by an available offer, not a task id; pass it through
    * getTaskIdAt to get the id.
    */
   public static int getAvailableId(int index)
   {
      return ((Level)availableTasks.elementAt(index)).entryIndex;
   }

   public static void removeScriptOfferAt(int index)
   {
      scriptOffers.removeElementAt(index);
   }

   /**
    * Returns the taskEntries position held by a kind 5 offer; getTaskIdAt turns it into a task id.
    */
   public static int getScriptOfferEntry(int index)
   {
      return ((Marker)scriptOffers.elementAt(index)).entryIndex;
   }

   /**
    * Clears flag 3 on the map item whose id the offer stored, then drops the offer. The flag is
    * cleared first because the id is read from the offer being removed.
    */
   private static void removeNpcOfferAt(int index)
   {
      main.GameState.mapItems[getNpcOfferSprite(index)].flags[3] = false;
      npcOffers.removeElementAt(index);
   }

   private static int getNpcOfferEntry(int index)
   {
      return ((Pair)npcOffers.elementAt(index)).entryIndex;
   }

   private static int getNpcOfferSprite(int index)
   {
      return ((Pair)npcOffers.elementAt(index)).spriteId;
   }

   /**
    * Polls kind 0 offers for contact with their giver, after dropping any earlier selection. It
    * returns false at once while MainScreen.isSceneLocked() is true. The first offer whose giver
    * reports isHitBy shows the hint. If the action key is also pressed, the game switches to mode
    * 13, menu image set 6 is loaded, the offer is stored in selectedNpcOffer and the method
    * returns true.
    */
   public static boolean tryOpenNpcOffer()
   {
      if(selectedNpcOffer != -1)
      {
         selectedNpcOffer = -1;
      }
      if(main.MainScreen.isSceneLocked())
      {
         return false;
      }
      for(int i = 0; i < npcOffers.size(); i++)
      {

         int key = getTaskIdAt(getNpcOfferEntry(i));

         short value;
         if(buildTaskTable()[key][2][2] % 10 == 0)
         {
            int key2 = getTaskIdAt(getNpcOfferEntry(i));
            value = (short)(buildTaskTable()[key2][2][2] / 10);
         }
         else
         {
            int key2 = getTaskIdAt(getNpcOfferEntry(i));
            value =
               (short)(buildTaskTable()[key2][2][2] / 10 + main.ScriptController.sceneActorStart);
         }

         if(main.GameState.mapItems[value].isHitBy())
         {
            main.MainScreen.showComboHint(5, -1);
            if(main.MainScreen.isActionPressed(true))
            {
               main.GameState.gameMode = 13;
               TextPager.resetPaging(false);
               ShopMenu.loadMenuImages(6);
               selectedNpcOffer = i;
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Offer place (row [2] word 1), compared with GameState.sceneId; -1 matches any scene.
    */
   public static short getOfferPlace(int id)
   {
      return buildTaskTable()[id][2][1];
   }

   /**
    * Raw giver code (row [2] word 2); callers resolve it to a map item with the % 10 rule used in
    * refreshEntries.
    */
   public static short getOfferGiver(int id)
   {
      return buildTaskTable()[id][2][2];
   }

   /**
    * Dialog id (row [2] word 3) that renderNpcOfferPanel starts when the task is accepted.
    */
   private static short getOfferDialogId(int id)
   {
      return buildTaskTable()[id][2][3];
   }

   /**
    * The place, item, kill and script accessors below each return the taskStates position or
    * target slot stored in a list element. Item entries also return the item id taken from row [3]
    * when the entry was built.
    */
   public static int getPlaceTargetTask(int index)
   {
      return ((Coordinate)placeTargets.elementAt(index)).taskIndex;
   }

   public static int getPlaceTargetSlot(int index)
   {
      return ((Coordinate)placeTargets.elementAt(index)).targetSlot;
   }

   public static int getItemTargetTask(int index)
   {
      return ((Vec3)itemTargets.elementAt(index)).taskIndex;
   }

   public static int getItemTargetSlot(int index)
   {
      return ((Vec3)itemTargets.elementAt(index)).targetSlot;
   }

   public static int getItemTargetItem(int index)
   {
      return ((Vec3)itemTargets.elementAt(index)).itemId;
   }

   private static int getKillTargetTask(int index)
   {
      return ((Range)killTargets.elementAt(index)).taskIndex;
   }

   private static int getKillTargetSlot(int index)
   {
      return ((Range)killTargets.elementAt(index)).targetSlot;
   }

   /**
    * Counts a kill for every active kill target whose arg1 is the current scene and whose arg2 is
    * the sprite's type, stopping at the count in arg3. For task 6 ({2, 903, 20, 1}), a type-20
    * kill in scene 903 moves the counter from 0 to 1, and later kills change nothing. Each
    * increment goes through setTargetValue, so the tracker panel pops up.
    */
   public static void checkMonsterKill(main.Sprite sprite)
   {
      for(int i = 0; i < killTargets.size(); i++)
      {
         if(
            getTargetArg1(getTaskId(getKillTargetTask(i)), getKillTargetSlot(i)) == main.GameState.sceneId
               && getTargetArg2(getTaskId(getKillTargetTask(i)), getKillTargetSlot(i)) == sprite.type
               && getTargetArg3(getTaskId(getKillTargetTask(i)), getKillTargetSlot(i))
                  > getTargetValue(getKillTargetTask(i), getKillTargetSlot(i)))
         {
            setTargetValue(
               getKillTargetTask(i), getKillTargetSlot(i), getTargetValue(getKillTargetTask(i), getKillTargetSlot(i)) + 1);
         }
      }
   }

   public static int getScriptTargetTask(int index)
   {
      return ((ScoreEntry)scriptTargets.elementAt(index)).taskIndex;
   }

   public static int getScriptTargetSlot(int index)
   {
      return ((ScoreEntry)scriptTargets.elementAt(index)).targetSlot;
   }

   /**
    * Number of four-short target entries in row [3]; 1 for each task in the table.
    */
   private static int getTaskCount(int id)
   {
      return buildTaskTable()[id][3].length / targetStride;
   }

   /**
    * Target entry words: 0 is the kind, and 1 to 3 are arguments whose meaning depends on the kind
    * (item and count, scene, type and count, or place).
    */
   private static short getTargetKind(int id, int step)
   {
      return buildTaskTable()[id][3][step * targetStride];
   }

   public static short getTargetArg1(int id, int step)
   {
      return buildTaskTable()[id][3][step * targetStride + 1];
   }

   public static short getTargetArg2(int id, int step)
   {
      return buildTaskTable()[id][3][step * targetStride + 2];
   }

   private static short getTargetArg3(int id, int step)
   {
      return buildTaskTable()[id][3][step * targetStride + 3];
   }

   /**
    * Takes a taskStates position, not a task id, and the byte parameter holds positions up to 127.
    * Every target entry of the task must pass. Kinds 0, 3, 4 and 5 need a counter above 0, kind 1
    * needs the counter to reach arg2, and kind 2 needs it to reach arg3. Kind 6 always passes,
    * unknown kinds fail, and a task with no target entries counts as complete.
    */
   public static boolean isTaskComplete(byte taskIndex)
   {

      int id = getTaskId(taskIndex);

      for(int i = 0; i < getTaskCount(id); i++)
      {

         int ok;
         switch(getTargetKind(getTaskId(taskIndex), i))
         {
            case 0:
               if(getTargetValue(taskIndex, i) > 0)
               {
                  ok = 1;
                  break;
               }
               ok = 0;
               break;

            case 1:
               if(
                  getTargetValue(taskIndex, i)
                     >= getTargetArg2(getTaskId(taskIndex), i))
               {
                  ok = 1;
                  break;
               }
               ok = 0;
               break;

            case 2:
               if(
                  getTargetValue(taskIndex, i)
                     >= getTargetArg3(getTaskId(taskIndex), i))
               {
                  ok = 1;
                  break;
               }
               ok = 0;
               break;

            case 3:
               if(getTargetValue(taskIndex, i) > 0)
               {
                  ok = 1;
                  break;
               }
               ok = 0;
               break;

            case 4:
               if(getTargetValue(taskIndex, i) > 0)
               {
                  ok = 1;
                  break;
               }
               ok = 0;
               break;

            case 5:
               if(getTargetValue(taskIndex, i) > 0)
               {
                  ok = 1;
                  break;
               }
               ok = 0;
               break;

            case 6:
               ok = 1;
               break;

            default:
               ok = 0;
         }
         if(ok == 0)
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Rebuilds the hand-in queue: each record not yet finished goes back through updateTaskStatus,
    * which decides by hand-in kind and current scene. Finished records drop out, which is how
    * completeTask removes the step it just handled.
    */
   public static void clearPendingSteps()
   {
      pendingSteps.removeAllElements();

      for(int i = 0; i < taskStates.size(); i++)
      {
         if(getTaskStatus(i) != 2)
         {
            updateTaskStatus(i);
         }
      }
   }

   /**
    * Queues the hand-in step for a taskStates position according to row [4] word 0. Kind 0 always
    * queues. Kinds 1 and 2 queue when isStepSatisfied is false, that is when the hand-in place is
    * the current scene or -1: {1, 201, 31, 364} is queued in scene 201 but not in scene 303. Kind
    * 3 never queues, since isStepSatisfied returns true for it, and unknown kinds do nothing.
    */
   private static void updateTaskStatus(int id)
   {

      int taskKey = getTaskId(id);
      switch(buildTaskTable()[taskKey][4][0])
      {
         case 0:
            addPendingStep(id);
            return;

         case 1:
            if(isStepSatisfied(getTaskId(id)))
            {
               break;
            }
            addPendingStep(id);
            return;

         case 2:

         case 3:
            if(!isStepSatisfied(getTaskId(id)))
            {
               addPendingStep(id);
            }
            break;

         default:
            break;
      }
   }

   /**
    * Walks the hand-in queue and returns true only when the player has just handed a task in with
    * the action key. For kind 1 steps whose targets are met, while the scene is not locked, a
    * marker is put on the giver once; contact plus the action key then starts the hand-in dialog
    * and completes the task. For kind 1 steps whose targets are not met, any hand-in marker is
    * dropped. Kind 0 steps complete quietly once their targets are met.
    */
   public static boolean advanceTaskSteps()
   {
      for(int i = 0; i < GameContext.pendingSteps.size(); i++)
      {

         int taskKey = getTaskId(getStepTaskIndex(i));
         if(buildTaskTable()[taskKey][4][0] == 1)
         {
            if(isTaskComplete((byte)getStepTaskIndex(i)))
            {
               if(!main.MainScreen.isSceneLocked())
               {

                  int stepKey = getTaskId(getStepTaskIndex(i));

                  short value;
                  if(buildTaskTable()[stepKey][4][2] % 10 == 0)
                  {
                     int stepKey3 = getTaskId(getStepTaskIndex(i));
                     value = (short)(buildTaskTable()[stepKey3][4][2] / 10);
                  }
                  else
                  {
                     int stepKey3 = getTaskId(getStepTaskIndex(i));
                     value =
                        (short)(buildTaskTable()[stepKey3][4][2] / 10
                           + main.ScriptController.sceneActorStart);
                  }

                  main.Sprite sprite;
                  // A markerIndex below 0 means no hand-in marker is up. It is spawned once and
                  // kept on later calls, and flag 3 is cleared on every offer sprite at the same
                  // time.
                  if((sprite = main.GameState.mapItems[value]).markerIndex < 0)
                  {
                     sprite.markerIndex =
                        sprite.spawnFromPoolA(
                           sprite.spriteIndex,
                           false,
                           78,
                           1,
                           sprite.groupIndex,
                           false,
                           0,
                           0,
                           0);
                     for(int j = 0; j < npcOffers.size(); j++)
                     {
                        main.GameState.mapItems[getNpcOfferSprite(j)].flags[3] =
                           false;
                     }
                  }
                  if(sprite.isHitBy())
                  {
                     main.MainScreen.showComboHint(5, -1);
                     if(main.MainScreen.isActionPressed(true))
                     {
                        main.GameState.mapItems[sprite.markerIndex].flags[3] = false;

                        int stepKey4 = getTaskId(getStepTaskIndex(i));
                        main.MainScreen.startDialog(
                           buildTaskTable()[stepKey4][4][3], 0);
                        sprite.markerIndex = -1;
                        // completeTask rebuilds pendingSteps, so the loop index no longer holds
                        // and the method returns at once.
                        completeTask(i);
                        return true;
                     }
                  }
               }
            }
            else
            {

               int stepKey = getTaskId(getStepTaskIndex(i));

               short value;
               if(buildTaskTable()[stepKey][4][2] % 10 == 0)
               {
                  int stepKey3 = getTaskId(getStepTaskIndex(i));
                  value = (short)(buildTaskTable()[stepKey3][4][2] / 10);
               }
               else
               {
                  int stepKey3 = getTaskId(getStepTaskIndex(i));
                  value =
                     (short)(buildTaskTable()[stepKey3][4][2] / 10
                        + main.ScriptController.sceneActorStart);
               }

               main.Sprite sprite;
               // A hand-in marker left from when the targets were met is dropped. The kind 0 offer
               // whose giver resolves to the same map item gets a new marker, and the returned id
               // replaces the one stored in its Pair.
               if((sprite = main.GameState.mapItems[value]).markerIndex >= 0)
               {
                  sprite.markerIndex = -1;
                  for(int j = 0; j < npcOffers.size(); j++)
                  {
                     short value1;
                     if(getOfferGiver(getTaskIdAt(getNpcOfferEntry(j))) % 10
                        == 0)
                     {
                        value1 =
                           (short)(getOfferGiver(
                              getTaskIdAt(getNpcOfferEntry(j))) / 10);
                     }
                     else
                     {
                        value1 =
                           (short)(getOfferGiver(
                              getTaskIdAt(getNpcOfferEntry(j))) / 10
                              + main.ScriptController.sceneActorStart);
                     }
                     if(value == value1)
                     {

                        main.Sprite other;

                        int spriteId =
                           (other =
                              main.GameState.mapItems[value1])
                           .spawnFromPoolA(
                              other.spriteIndex, false, 78, 0, other.groupIndex, false, 0, 0, 0);
                        ((Pair)npcOffers.elementAt(j)).spriteId = spriteId;
                        break;
                     }
                  }
               }
            }
         }
         else
         {

            int stepKey = getTaskId(getStepTaskIndex(i));
            if(
               buildTaskTable()[stepKey][4][0] == 0
                  && isTaskComplete((byte)getStepTaskIndex(i)))
            {
               completeTask(i);
               // Returns at once for the same reason as the kind 1 path, but with false because no
               // dialog was started.
               return false;
            }
         }
      }
      return false;
   }

   /**
    * Finishes the task behind pendingSteps position index. It removes the task from the active
    * list, pays each row [5] reward, marks the record finished, counts the finish and posts the
    * completion message. It then rebuilds the offers and the hand-in queue. The record must have
    * status 2 before rebuildTaskEntries runs, so that tasks with a kind 3 prerequisite on it
    * unlock. The step's task position must be read before clearPendingSteps replaces the queue.
    */
   private static void completeTask(int index)
   {
      for(int i = 0; i < activeTasks.size(); i++)
      {
         if(getActiveTaskIndex(i) == getStepTaskIndex(index))
         {
            activeTasks.removeElementAt(i);
            rebuildEntries();
            break;
         }
      }
      int taskId = getTaskId((byte)getStepTaskIndex(index));
      for(int i = 0; i < getRewardCount(taskId); i++)
      {
         // Reward kinds: 0 adds an item via HeroBag.addItem(arg1, arg3, 0, arg2); 1 calls
         // gainExpIfActive; 2 calls addSkill; 3 calls HeroBag.increase(arg1); 4 starts task arg1;
         // 5 calls queueDoorChange; 6 calls addBonus; 8 starts script arg1 with flag arg2 == 0.
         // Kind 7 and unknown kinds do nothing, and kind 8 runs into default, which only breaks.
         switch(getRewardKind(taskId, i))
         {
            case 0:
            {
               HeroBag.addItem(
                  getRewardArg1(taskId, i), getRewardArg3(taskId, i), 0, getRewardArg2(taskId, i));
               break;
            }
   

            case 1:
               PlayerStats.gainExpIfActive(
                  getRewardArg1(taskId, i), getRewardArg2(taskId, i));
               break;

            case 2:
               PlayerStats.addSkill(getRewardArg1(taskId, i), getRewardArg2(taskId, i));
               break;

            case 3:
               HeroBag.increase(getRewardArg1(taskId, i));
               break;

            case 4:
               // A follow-up task started here is activated and may be queued at once. Its queue
               // entry comes back after clearPendingSteps, because that method re-adds every
               // unfinished record.
               startTask((byte)getRewardArg1(taskId, i));
               break;

            case 5:
               main.MainScreen.queueDoorChange(
                  getRewardArg1(taskId, i), getRewardArg2(taskId, i), getRewardArg3(taskId, i));
               break;

            case 6:
               PlayerStats.addBonus(getRewardArg1(taskId, i), getRewardArg2(taskId, i));
               break;

            case 8:
            {
               main.ScriptController.startScript(
                  getRewardArg1(taskId, i), getRewardArg2(taskId, i) == 0);
            }

            default:
               break;
         }
      }
      setTaskStatus(getStepTaskIndex(index), 2);

      int taskIndex = getStepTaskIndex(index);
      // Progress counts finishes, and isTaskIncomplete compares it with the repeat limit; with
      // limit 1 this single increment closes the task for good.
      int progress =
         getTaskProgress(taskIndex) + 1;
      ((TaskState)taskStates.elementAt(taskIndex)).progress = progress;
      String message =
         new StringBuffer("\u4efb\u52a1<")
            .append(getTaskTitle(taskId))
            .append(">\u5b8c\u6210")
         .toString();
      TextPager.resetPaging(false);
      main.MainScreen.addDialog(message);
      rebuildTaskEntries();
      refreshEntries();
      clearPendingSteps();

      // After the queue is rebuilt, any other kind 1 step whose targets are already met gets its
      // giver marker if none is up, without waiting for the next advanceTaskSteps call.
      for(int i = 0; i < GameContext.pendingSteps.size(); i++)
      {
         int taskKey = getTaskId(getStepTaskIndex(i));
         if(buildTaskTable()[taskKey][4][0] == 1 && isTaskComplete((byte)getStepTaskIndex(i)))
         {
            int stepKey4 = getTaskId(getStepTaskIndex(i));

            short value;
            if(buildTaskTable()[stepKey4][4][2] % 10 == 0)
            {
               int stepKey5 = getTaskId(getStepTaskIndex(i));
               value = (short)(buildTaskTable()[stepKey5][4][2] / 10);
            }
            else
            {
               int stepKey5 = getTaskId(getStepTaskIndex(i));
               value =
                  (short)(buildTaskTable()[stepKey5][4][2] / 10
                     + main.ScriptController.sceneActorStart);
            }

            main.Sprite sprite;
            if((sprite = main.GameState.mapItems[value]).markerIndex < 0)
            {
               sprite.markerIndex =
                  sprite.spawnFromPoolA(sprite.spriteIndex, false, 78, 1, sprite.groupIndex, false, 0, 0, 0);
            }
         }
      }
   }

   private static void addPendingStep(int index)
   {
      Handle handle = new Handle(index);
      pendingSteps.addElement(handle);
   }

   private static int getStepTaskIndex(int index)
   {
      return ((Handle)pendingSteps.elementAt(index)).taskIndex;
   }

   /**
    * For hand-in kinds 1 and 2, returns true when the hand-in place (row [4] word 1) is neither
    * the current scene nor -1, and false otherwise. Kind 0 returns false and other kinds return
    * true. updateTaskStatus queues a step when this returns false.
    */
   private static boolean isStepSatisfied(int id)
   {
      switch(buildTaskTable()[id][4][0])
      {
         case 0:
            return false;

         case 1:

         case 2:
         {
            if(
               buildTaskTable()[id][4][1] != main.GameState.sceneId
                  && buildTaskTable()[id][4][1] != -1)
            {
               break;
            }
            return false;
         }

         default:
            break;
      }
      return true;
   }

   /**
    * Four shorts per reward, and a null row counts as none; an eight-short row gives 2.
    */
   private static int getRewardCount(int id)
   {
      if(buildTaskTable()[id][5] == null)
      {
         return 0;
      }
      return buildTaskTable()[id][5].length / rewardStride;
   }

   private static short getRewardKind(int id, int step)
   {
      return buildTaskTable()[id][5][step * rewardStride];
   }

   private static short getRewardArg1(int id, int step)
   {
      return buildTaskTable()[id][5][step * rewardStride + 1];
   }

   private static short getRewardArg2(int id, int step)
   {
      return buildTaskTable()[id][5][step * rewardStride + 2];
   }

   private static short getRewardArg3(int id, int step)
   {
      return buildTaskTable()[id][5][step * rewardStride + 3];
   }

   /**
    * Accept-reward words 1 to 3 from row [6]; applyAcceptRewards reads the kind word inline.
    */
   private static short getAcceptRewardArg1(int id, int step)
   {
      return buildTaskTable()[id][6][step * rewardStride + 1];
   }

   private static short getAcceptRewardArg2(int id, int step)
   {
      return buildTaskTable()[id][6][step * rewardStride + 2];
   }

   private static short getAcceptRewardArg3(int id, int step)
   {
      return buildTaskTable()[id][6][step * rewardStride + 3];
   }

   /**
    * Pays the rewards in row [6] of a task id, using the same kinds as completeTask. The loop
    * bound is recomputed on each pass and is 0 for an empty or null row. Task 2's row {8, 48, 0,
    * 0} calls ScriptController.startScript(48, true).
    */
   public static void applyAcceptRewards(byte taskId)
   {

      int step = 0;

      while(true)
      {
         if(
            step
               >= (buildTaskTable()[taskId][6] == null
                  ? 0
                  : buildTaskTable()[taskId][6].length / rewardStride))
         {
            return;
         }
         switch(buildTaskTable()[taskId][6][step * rewardStride])
         {
            case 0:
            {
               HeroBag.addItem(
                  getAcceptRewardArg1(taskId, step), getAcceptRewardArg3(taskId, step), 0, getAcceptRewardArg2(taskId, step));
               break;
            }
   

            case 1:
               PlayerStats.gainExpIfActive(getAcceptRewardArg1(taskId, step), getAcceptRewardArg2(taskId, step));
               break;

            case 2:
               PlayerStats.addSkill(getAcceptRewardArg1(taskId, step), getAcceptRewardArg2(taskId, step));
               break;

            case 3:
               HeroBag.increase(getAcceptRewardArg1(taskId, step));
               break;

            case 4:
               startTask((byte)getAcceptRewardArg1(taskId, step));
               break;

            case 5:
               main.MainScreen.queueDoorChange(getAcceptRewardArg1(taskId, step), getAcceptRewardArg2(taskId, step), getAcceptRewardArg3(taskId, step));
               break;

            case 6:
               PlayerStats.addBonus(getAcceptRewardArg1(taskId, step), getAcceptRewardArg2(taskId, step));
               break;

            case 8:
            {
               main.ScriptController.startScript(
                  getAcceptRewardArg1(taskId, step), getAcceptRewardArg2(taskId, step) == 0);
            }

            default:
               break;
         }
         step++;
      }
   }

   /**
    * Draws the offer dialog for selectedNpcOffer over the map and handles its input, once per
    * call. The frame grows by 50 in width and 60 in height per call until it reaches the panel
    * size, and contents and input are handled only once it stops growing. Touching the title row,
    * or key mask 49184, accepts the task. Mask 65536 returns to mode 7 without accepting.
    */
   public static void renderNpcOfferPanel()
   {
      TileMap.drawView(
         main.GameState.viewLeft, main.GameState.viewTop, main.GameState.graphics);
      main.MainScreen.spriteManager.render();

      int panelW;

      int panelH;
      // The panel is 176 by 208 when the screen is larger in both directions; otherwise it fills
      // the screen.
      if(main.MainScreen.screenWidth > 176 && main.MainScreen.screenHeight > 208)
      {
         panelW = 176;
         panelH = 208;
      }
      else
      {
         panelW = main.MainScreen.screenWidth;
         panelH = main.MainScreen.screenHeight;
      }

      // Shift binds after subtraction and addition, so top is (25 + screenHeight - panelH) >> 1.
      // On a 240 by 320 screen, left is (240 - 176) >> 1 = 32 and top is (25 + 112) >> 1 = 68.
      int left = main.MainScreen.screenWidth - panelW >> 1;

      int top = 25 + (main.MainScreen.screenHeight - panelH) >> 1;

      int moving = 0;
      // Growing from 0, the height goes 60, 120, 180, then clamps at 208, and the width reaches
      // 176 on the same call. The contents first appear on the fifth call.
      if(main.MainScreen.panelHeight < panelH)
      {
         if((main.MainScreen.panelHeight += 60) > panelH)
         {
            main.MainScreen.panelHeight = panelH;
         }
         moving = 1;
      }
      if(main.MainScreen.panelWidth < panelW)
      {
         if((main.MainScreen.panelWidth += 50) > panelW)
         {
            main.MainScreen.panelWidth = panelW;
         }
         moving = 1;
      }
      PanelRenderer.drawPanel(
         main.GameState.graphics,
         ShopMenu.menuImages[0],
         left,
         top,
         main.MainScreen.panelWidth,
         main.MainScreen.panelHeight - 20);
      if(moving == 0)
      {
         GfxUtil.drawImage(
            main.GameState.graphics, ShopMenu.menuImages[3], main.MainScreen.screenWidth - ShopMenu.menuImages[3]
               .getWidth() >> 1, top - 20 + 5);
         GfxUtil.drawImage(
            main.GameState.graphics, main.MainScreen.icons[4], (main.MainScreen.screenWidth - ShopMenu.menuImages[3].getWidth() >> 1)
               - main.MainScreen.icons[4].getWidth() + 2, top - 20 + 5);
         GfxUtil.drawImage(
            main.GameState.graphics, main.MainScreen.icons[4], (main.MainScreen.screenWidth - ShopMenu.menuImages[3]
                  .getWidth() >> 1) + ShopMenu.menuImages[3].getWidth()
               - 2, top - 20 + 5, 1);
         GfxUtil.drawRegion(
            main.GameState.graphics,
            ShopMenu.menuImages[1],
            main.MainScreen.screenWidth - ShopMenu.menuImages[1].getWidth() >> 1,
            top - 18
               + (ShopMenu.menuImages[3].getHeight()
               - (ShopMenu.menuImages[1].getHeight() / 6) >> 1)
               + 5,
            ShopMenu.menuImages[1].getWidth(),
            ShopMenu.menuImages[1].getHeight() / 8,
            0,
            51);
         GraphicsUtil.drawBox(
            main.GameState.graphics,
            left + 16,
            top + 16,
            main.MainScreen.panelWidth - 32,
            main.MainScreen.panelHeight - 128 - 30,
            8959156);

         // The loop covers exactly one row, drawn at offset 0 from the list top and highlighted
         // when panelCursor is 0, showing the selected task's title.
         int i = 0 + main.MainScreen.cursorPos;

        while (i < 1 + main.MainScreen.cursorPos)
         {
            GraphicsUtil.drawBox(
               main.GameState.graphics,
               left + 16
                  + 20
                  + 2,
               top + 16
                  + 3
                  + i * 26
                  - main.MainScreen.cursorPos * 26,
               main.MainScreen.panelWidth
                  - 32
                  - 45,
               20,
               main.MainScreen.cursorPos
                     + main.MainScreen.panelCursor == i
                  ? 131338
                  : 9077924);
            TextPager.drawOutlinedText(
               main.GameState.graphics,
               getTaskTitle(getTaskIdAt(getNpcOfferEntry(selectedNpcOffer))),
               left + 16 + 20 + 2
                  + 4,
               top + 16
                  + 3
                  + i * 26
                  - main.MainScreen.cursorPos * 26
                  + 1,
               16711680,
               0,
               0);
            i++;
         }
         PanelRenderer.drawPanel(
            main.GameState.graphics,
            ShopMenu.menuImages[2],
            left + 12,
            top + 16 + main.MainScreen.panelHeight - 176,
            main.MainScreen.panelWidth - 24,
            main.MainScreen.panelHeight - 16 - (main.MainScreen.panelHeight - 176) - 20);
         // The text block joins the description, the item requirements and the completion rewards
         // of the selected task, paged inside the lower frame.
         TextPager.drawPagedLine(
            main.GameState.graphics,
            new StringBuffer(
               String.valueOf(getTaskText(getTaskIdAt(getNpcOfferEntry(selectedNpcOffer)))))
               .append(buildRequirementText(getTaskIdAt(getNpcOfferEntry(selectedNpcOffer))))
               .append(buildRewardText(getTaskIdAt(getNpcOfferEntry(selectedNpcOffer))))
            .toString(),
            16777215,
            left + 12 + 15,
            top + 16 + main.MainScreen.panelHeight - 176 + 10,
            main.MainScreen.panelWidth - 24 - 30,
            main.MainScreen.panelHeight
               - 16
               - (main.MainScreen.panelHeight
               - 176) - 20
               - 20);
         // With text longer than one page, once the page is fully shown and
         // PanelRenderer.isTimerDue(13) is true, nextPage is called; when it returns false, paging
         // restarts from the start.
         if(
            !TextPager.isSinglePage()
               && TextPager.allLinesShown()
               && PanelRenderer.isTimerDue(13)
               && !TextPager.nextPage())
         {
            TextPager.resetPaging(false);
         }
         GfxUtil.drawImage(
            main.GameState.graphics, main.MainScreen.menuImages[0], left - 5, top + main.MainScreen.panelHeight
               - main.MainScreen.menuImages[0].getHeight() - 15, 1);
         GraphicsUtil.drawBox(
            main.GameState.graphics, left - 5
               + main.MainScreen.menuImages[0].getWidth(), top + main.MainScreen.panelHeight
               - main.MainScreen.menuImages[0].getHeight()
               + 2
               - 15,
            80,
            19,
            484796);
         GraphicsUtil.drawBox(
            main.GameState.graphics,
            left - 5
               + main.MainScreen.menuImages[0].getWidth()
               + 1,
            top + main.MainScreen.panelHeight
               - main.MainScreen.menuImages[0].getHeight()
               + 2
               + 2
               -
               15,
            78,
            9,
            8959156);
         GraphicsUtil.drawBox(
            main.GameState.graphics,
            left - 5
               + main.MainScreen.menuImages[0].getWidth()
               + 1,
            top + main.MainScreen.panelHeight
               - main.MainScreen.menuImages[0].getHeight()
               + 2
               + 2
               + 9
               -
               15,
            78,
            6,
            9077924);
         GfxUtil.drawImage(
            main.GameState.graphics, main.MainScreen.menuImages[0], left - 5
               + main.MainScreen.menuImages[0].getWidth()
               + 80, top + main.MainScreen.panelHeight
               - main.MainScreen.menuImages[0].getHeight()
               - 15);
         TextPager.drawOutlinedText(
            main.GameState.graphics,
            "\u63a5\u53d7",
            left - 5
               + (main.MainScreen.menuImages[0].getWidth()
                  - (GraphicsUtil.glyphWidth() << 1) >> 1),
            top + main.MainScreen.panelHeight
               - main.MainScreen.menuImages[0].getHeight()
               + (main.MainScreen.menuImages[0].getHeight()
                  - GraphicsUtil.baseHeight() >> 1)
               - 15,
            16777215,
            0,
            0);
         TextPager.drawOutlinedText(
            main.GameState.graphics,
            "\u8fd4\u56de",
            left - 5
               + main.MainScreen.menuImages[0].getWidth()
               + 80
               + (main.MainScreen.menuImages[0].getWidth()
                  - (GraphicsUtil.glyphWidth() << 1) >> 1),
            top + main.MainScreen.panelHeight
               - main.MainScreen.menuImages[0].getHeight()
               + (main.MainScreen.menuImages[0].getHeight()
                  - GraphicsUtil.baseHeight() >> 1)
               - 15,
            16777215,
            0,
            0);
         // The player's gold from HeroBag.getGold() is shown after a fixed label between the two
         // buttons.
         String gold =
            new StringBuffer("\u91d1\u5e01:")
               .append(HeroBag.getGold())
            .toString();
         TextPager.drawOutlinedText(
            main.GameState.graphics,
            gold,
            left - 5
               + main.MainScreen.menuImages[0].getWidth()
               + 40,
            top + main.MainScreen.panelHeight
               - main.MainScreen.menuImages[0].getHeight()
               + 2
               - 15,
            16777165,
            0,
            17);
         // The touch rectangle is the title row at offset 0 from the list top, the same area the
         // row loop draws.
         if (
            TouchControls.isPendingAt(
               left + 16 + 20 + 2,
               top + 16 + 3
                  - main.MainScreen.cursorPos * 26,
               main.MainScreen.panelWidth
                  - 32
                  - 45,
               20))
         {
            // Each task id lookup here goes through the offer and taskEntries. The entry is
            // therefore removed only after startTask and applyAcceptRewards have run, and the
            // offer only after the entry, because the entry position is read from the offer.
            main.MainScreen.startDialog(
               getOfferDialogId(getTaskIdAt(getNpcOfferEntry(selectedNpcOffer))), 0);
            TextPager.resetPaging(false);
            main.MainScreen.addDialog(
               new StringBuffer("\u63a5\u53d7\u4efb\u52a1<")
                  .append(getTaskTitle(getTaskIdAt(getNpcOfferEntry(selectedNpcOffer))))
                  .append(">")
               .toString());
            startTask((byte)getTaskIdAt(getNpcOfferEntry(selectedNpcOffer)));
            applyAcceptRewards((byte)getTaskIdAt(getNpcOfferEntry(selectedNpcOffer)));
            taskEntries.removeElementAt(getNpcOfferEntry(selectedNpcOffer));
            removeNpcOfferAt(selectedNpcOffer);
            main.GameState.gameMode = 7;
            main.MainScreen.reset();
            TextPager.resetPaging(false);
         }
         // The back mask is checked first; the key-driven accept runs only when that mask is not
         // held.
         if (main.MainScreen.isKeyHeld(65536))
         {
            main.GameState.gameMode = 7;
            main.MainScreen.reset();
            TextPager.resetPaging(false);
         }
         else if (
            main.MainScreen
               .isKeyHeld(49184))
         {
            main.MainScreen.startDialog(getOfferDialogId(getTaskIdAt(getNpcOfferEntry(selectedNpcOffer))), 0);
            TextPager.resetPaging(false);
            main.MainScreen.addDialog(
               new StringBuffer("\u63a5\u53d7\u4efb\u52a1<")
                  .append(getTaskTitle(getTaskIdAt(getNpcOfferEntry(selectedNpcOffer))))
                  .append(">")
               .toString());

            startTask((byte)getTaskIdAt(getNpcOfferEntry(selectedNpcOffer)));

            applyAcceptRewards((byte)getTaskIdAt(getNpcOfferEntry(selectedNpcOffer)));

            taskEntries.removeElementAt(getNpcOfferEntry(selectedNpcOffer));
            removeNpcOfferAt(selectedNpcOffer);
            main.GameState.gameMode = 7;
            main.MainScreen.reset();
            TextPager.resetPaging(false);
         }
      }
   }

   /**
    * Serializes the records and the active list with DataOutputStream into record 1 of the store
    * named by SaveManager.rmsName, the suffix _Task and the slot number. Layout: a short record
    * count; for each record, ints for id, progress, status, target count and each target; then a
    * short active count and one int per active taskStates position. One record with one target
    * plus one active entry takes 2 + 20 + 2 + 4 = 28 bytes.
    */
   public static void saveTasks(int slot)
   {

      byte[] bytes = null;
      try
      {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();

         DataOutputStream output = new DataOutputStream(stream);
         // The null branches write a zero count so that loadTasks still finds each count field it
         // reads.
         if(taskStates != null)
         {
            output.writeShort(taskStates.size());
            for(int i = 0; i < taskStates.size(); i++)
            {
               output.writeInt(getTaskId(i));
               output.writeInt(getTaskProgress(i));
               output.writeInt(getTaskStatus(i));
               if(getTaskTargets(i) != null)
               {
                  output.writeInt(getTaskTargets(i).length);
                  for(int j = 0; j < getTaskTargets(i).length; j++)
                  {
                     output.writeInt(getTargetValue(i, j));
                  }
               }
               else
               {
                  output.writeInt(0);
               }
            }
         }
         else
         {
            output.writeShort(0);
         }
         if(activeTasks != null)
         {
            output.writeShort(activeTasks.size());
            for(int i = 0; i < activeTasks.size(); i++)
            {
               output.writeInt(getActiveTaskIndex(i));
            }
         }
         else
         {
            output.writeShort(0);
         }
         bytes = stream.toByteArray();
         stream.close();
         output.close();
      }
      catch (Exception ignored) { }
      RecordStore store = null;
      try
      {
         // The store is opened with create set to true. An existing record 1 is overwritten;
         // otherwise the bytes become the store's first record.
         if(
            (store =
                  RecordStore.openRecordStore(
                     new StringBuffer(
                        String.valueOf(main.SaveManager.rmsName))
                        .append("_Task")
                        .append(slot)
                        .toString(),
                     true))
                  .getNumRecords()
               > 0)
         {
            store.setRecord(1, bytes, 0, bytes.length);
         }
         else
         {
            store.addRecord(bytes, 0, bytes.length);
         }
         store.closeRecordStore();
         return;
      }
      catch (Exception ignored)
      {
         // If serialization failed, bytes is still null and the write throws, ending up here; the
         // store is closed through SaveManager.closeStore.
         main.SaveManager.closeStore(store);
         return;
      }
   }

   /**
    * Restores what saveTasks wrote for a slot. Records are replayed in saved order through
    * addTask, so they take back their old taskStates positions, which the saved active list refers
    * to. addTask activates every replayed record, so the active and target lists are then cleared
    * and only the saved active positions are reactivated. A store with no records leaves the
    * current state untouched, and a saved target count of 0 becomes a null targets array.
    */
   public static void loadTasks(int slot)
   {
      RecordStore store = null;
      try
      {
         if(
            (store =
                  RecordStore.openRecordStore(
                     new StringBuffer(
                        String.valueOf(main.SaveManager.rmsName))
                        .append("_Task")
                        .append(slot)
                        .toString(),
                     true))
                  .getNumRecords()
               > 0)
         {
            byte[] record = store.getRecord(1);

            ByteArrayInputStream stream = new ByteArrayInputStream(record);

            DataInputStream input;

            short stateCount = (input = new DataInputStream(stream)).readShort();
            // resetTasks runs only after the first count has been read, so a record that cannot
            // supply even that count leaves the old state in place.
            resetTasks();
            for(int i = 0; i < stateCount; i++)
            {

               int id = input.readInt();

               int progress = input.readInt();

               int status = input.readInt();

               int targetCount;

               int[] targets;
               if((targetCount = input.readInt()) != 0)
               {
                  targets = new int[targetCount];
                  for(int j = 0; j < targets.length; j++)
                  {
                     targets[j] = input.readInt();
                  }
               }
               else
               {
                  targets = null;
               }
               addTask(id, progress, status, targets);
            }

            short activeCount = input.readShort();
            clearActiveLists();
            for(int i = 0; i < activeCount; i++)
            {
               activateTask(input.readInt());
            }
            stream.close();
            input.close();
            store.closeRecordStore();
            // Setting store to null marks it closed so the tail does not close it again; when the
            // store had no records it is still open and is closed below.
            store = null;
         }
         if(store == null)
         {
            return;
         }
         store.closeRecordStore();
         return;
      }
      catch (Exception e)
      {
         // Read failures are printed to standard output with a prefix and the store is closed;
         // records already replayed before the failure stay in place.
         System.out.println(new StringBuffer("save:").append(e.toString()).toString());
         main.SaveManager.closeStore(store);
      }
   }
}
