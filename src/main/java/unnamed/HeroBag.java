/*
 * Keeps the hero's inventory and gold as static state and stores the inventory in a record store
 * for each save slot. Each bag entry is a six-short row whose column 5 points into a shared table
 * of attribute slots. Each attribute slot is a flat list of type/value pairs, and typeIndex groups
 * the rows of type-2 items by their slot position. Adding, inserting or depleting items rewrites
 * the entries array, reports the new count to matching GameContext item targets, and refreshes
 * typeIndex when rows change. Attribute slots can also be referenced from PlayerStats.equipment
 * rows, so removing a slot renumbers the references in both places.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import main.MainScreen;
import main.SaveManager;

public final class HeroBag
{
  // Each entry: {id, level, quality, count, rank, attribute slot}
  private static short[][] entries = null;
  // Each attribute slot holds pairs of {attribute type, value}
  private static int[][] attributes = null;
  // Bag indices of equippable items, grouped by slot position
  private static short[][] typeIndex = null;
  /**
   * decrease applies no floor, so gold goes negative unless the caller checks hasAtLeast first.
   */
  public static int gold = 0;

  /**
   * A null entries array means an empty bag; the xxAt accessors compare against this count before
   * reading a row.
   */
  public static final int size()
  {
    if (entries == null)
      return 0;
    return entries.length;
  }

  public static final int getGold() {
    return gold;
  }

  public static final void increase(int amount) {
    gold += amount;
  }

  public static final void decrease(int amount) {
    gold -= amount;
  }

  public static final boolean hasAtLeast(int amount) {
    return (gold >= amount);
  }

  /**
   * Ignores its first argument and always starts a new attribute slot holding one type-1 pair,
   * because slot -1 is out of range; returns the new slot index, or -1 when value is not positive.
   */
  public static final int appendAttribute(int unused, int value)
  {
    return addAttribute(-1, 1, value);
  }

  /**
   * Appends a {type, value} pair to an existing slot, or to a new slot at the end when slot is out
   * of range or no table exists yet. Both numbers pass through short before being stored, so
   * values outside -32768..32767 wrap. Example: with two slots, addAttribute(5, 3, 40) creates
   * slot 2 as {3, 40} and returns 2; a following addAttribute(2, 6, 9) grows it to {3, 40, 6, 9}.
   */
  public static final int addAttribute(int slot, int type, int value) {
    // Non-positive values are rejected with -1 and the table is left unchanged.
    if (value <= 0)
      return -1;
    if (attributes == null)
      slot = (attributes = new int[1][]).length - 1;
    else if ((slot < 0) || (slot >= attributes.length))
    {
      // Grows the table by one row and keeps existing slots at their indices, so references from
      // bag and equipment rows stay valid.
      int[][] old = new int[attributes.length][];
      System.arraycopy(attributes, 0, old, 0, attributes.length);
      attributes = null;
      attributes = new int[old.length + 1][];
      System.arraycopy(old, 0, attributes, 0, old.length);
      slot = attributes.length - 1;
    }

    // A fresh row holds exactly one pair; otherwise the row is copied into an array two longer and
    // the pair goes at the end.
    if (attributes[slot] == null)
    {
      attributes[slot] = new int[2];
      attributes[slot][0] = (short)type;
      attributes[slot][1] = (short)value;
    }
    else
    {
      int[] grown = new int[attributes[slot].length + 2];
      System.arraycopy(attributes[slot], 0, grown, 0, attributes[slot].length);
      grown[attributes[slot].length] = (short)type;
      grown[(attributes[slot].length + 1)] = (short)value;
      attributes[slot] = grown;
    }

    return slot;
  }

  /**
   * Drops each slot that no row references, scanning from the front.
   */
  public static final void compactAttributes() {
    if (attributes == null) {
      return;
    }
    // removing the last slot sets attributes to null
    for (int i = 0; attributes != null && i < attributes.length; ++i) {
      int removed;
      if ((removed = removeAttributeSlot(i)) < 0)
        continue;
      // After a removal, the slot now at this index is the former next one; stepping back one lets
      // the loop increment check it again.
      i = removed - 1;
    }
  }

  // Removes an attribute slot no bag entry or equipment refers to, and shifts the references above it
  private static int removeAttributeSlot(int idx)
  {
    // A negative or out-of-range index, or an empty table, returns -1, which compactAttributes
    // treats as a kept slot.
    if (idx < 0)
      return -1;
    if (attributes == null)
      return -1;
    if (idx > attributes.length - 1)
      return -1;
    // Any bag row whose column 5 equals idx keeps the slot; returning here changes nothing.
    for (int i = 0; entries != null && i < entries.length; ++i)
    {
      if (entries[i][5] != idx)
        continue;
      return -1;
    }

    // Equipped items use the same six-column layout, so their column 5 is checked the same way.
    for (int i = 0; i < PlayerStats.getEquipSlotCount(); ++i)
    {
      if (PlayerStats.equipment[i] == null)
        continue;
      if (PlayerStats.equipment[i][5] != idx)
        continue;
      return -1;
    }

    // Removing the only slot sets the whole table back to null, the empty state tested elsewhere.
    if (attributes.length <= 1)
    {
      attributes = null;
    }
    else
    {
      // Copies the rows before and after idx into a table one shorter. Example: slots {A, B, C, D}
      // with idx 1 become {A, C, D}.
      int[][] remaining = new int[attributes.length - 1][];

      if (idx >= 0) {
        System.arraycopy(attributes, 0, remaining, 0, idx);
      }
      if (idx < attributes.length - 1) {
        System.arraycopy(attributes, idx + 1, remaining, idx, attributes.length - (idx + 1));
      }
      attributes = null;
      attributes = remaining;
    }

    // References above idx are decremented so they still name the same slot after the shift; with
    // idx 1, a row pointing at 3 (D) now points at 2. References below idx, including -1, are left
    // alone.
    if (entries != null)
    {
      for (int i = 0; i < entries.length; ++i)
      {
        if (entries[i][5] > idx)
        {
          entries[i][5] = (short)(entries[i][5] - 1);
        }
      }
    }
    // Equipment references are renumbered the same way, skipping empty equipment slots.
    for (int i = 0; i < PlayerStats.getEquipSlotCount(); ++i)
    {
      if ((PlayerStats.equipment[i] == null) || (PlayerStats.equipment[i][5] <= idx))
        continue;
      PlayerStats.equipment[i][5] = (short)(PlayerStats.equipment[i][5] - 1);
    }

    // Returns the removed index, which now holds the slot that followed it.
    return idx;
  }

  /**
   * Empties only the bag rows and the type index; gold and the attribute table are kept.
   */
  public static final void clear() {
    entries = null;
    typeIndex = null;
  }

  /**
   * Serialises the three tables into one byte array and stores it as record 1 of a store named
   * from SaveManager.rmsName, "_HEROBAG" and the slot number. The array holds a short row count,
   * then for each row a short length and its shorts. Next come an int count of attribute slots,
   * each with an int length and int values, then an int count of typeIndex groups, each with an
   * int length and short values. Gold is not written.
   */
  public static final void save(int slot) {
    byte[] data = null;

    try {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      if (entries != null)
      {
        out.writeShort(entries.length);
        for (int i = 0; i < entries.length; ++i)
        {
          if (entries[i] != null)
          {
            out.writeShort(entries[i].length);
            for (int j = 0; j < entries[i].length; ++j) {
              out.writeShort(entries[i][j]);
            }
          }
          else
          {
            // A null row is written with length 0, so load rebuilds the same shape with a null
            // row.
            out.writeShort(0);
          }
        }
      }
      else
      {
        // An empty bag writes a zero count, which load reads back as null entries.
        out.writeShort(0);
      }

      if (attributes != null)
      {
        out.writeInt(attributes.length);
        for (int i = 0; i < attributes.length; ++i)
        {
          if (attributes[i] != null)
          {
            out.writeInt(attributes[i].length);
            for (int j = 0; j < attributes[i].length; ++j) {
              out.writeInt(attributes[i][j]);
            }
          }
          else
          {
            out.writeInt(0);
          }
        }
      }
      else
      {
        out.writeInt(0);
      }

      if (typeIndex != null)
      {
        out.writeInt(typeIndex.length);
        for (int i = 0; i < typeIndex.length; ++i)
        {
          if (typeIndex[i] != null)
          {
            out.writeInt(typeIndex[i].length);
            for (int j = 0; j < typeIndex[i].length; ++j) {
              out.writeShort(typeIndex[i][j]);
            }
          }
          else
          {
            out.writeInt(0);
          }
        }
      }
      else
      {
        out.writeInt(0);
      }

      // The byte array is taken before the streams are closed.
      data = byteStream.toByteArray();
      byteStream.close();
      out.close();
    }
    catch (Exception e)
    {
    }

    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(SaveManager.rmsName)).append("_HEROBAG").append(slot).toString(), true);

      // Once record 1 exists it is overwritten, so repeated saves do not add more records.
      if (store.getNumRecords() > 0)
      {
        store.setRecord(1, data, 0, data.length);
      }
      else
      {
        store.addRecord(data, 0, data.length);
      }

      store.closeRecordStore();
    }
    catch (Exception e)
    {
      // On any failure the store, possibly still null, is passed to SaveManager.closeStore.
      SaveManager.closeStore(store);
    }
  }

  /**
   * Reads the record written by save in the same order and replaces entries, attributes and
   * typeIndex. When the store has no record, the current tables stay as they are. Because the
   * store is opened with create set to true, a missing store is created empty instead of raising
   * an error.
   */
  public static final void load(int slot) {
    byte[] record = null;
    ByteArrayInputStream byteStream = null;
    DataInputStream in;
    RecordStore store = null;

    try
    {
      store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(SaveManager.rmsName))
        .append("_HEROBAG").append(slot).toString(), true);

      if (store.getNumRecords() > 0)
      {
        record = store.getRecord(1);
        byteStream = new ByteArrayInputStream(record);
        short entryCount = (in = new DataInputStream(byteStream)).readShort();
        entries = null;
        // A zero count leaves entries null; a zero-length row stays null inside the array,
        // mirroring how save wrote it.
        if (entryCount != 0)
        {
          entries = new short[entryCount][];
          for (int i = 0; i < entries.length; ++i)
          {
            short length = in.readShort();
            if (length != 0)
            {
              entries[i] = new short[length];
              for (int j = 0; j < length; ++j) {
                entries[i][j] = in.readShort();
              }
            }
          }
        }

        // Attribute and typeIndex counts and lengths are ints, as save wrote them; reading them as
        // shorts would misalign every later field.
        int attributeCount = in.readInt();
        attributes = null;
        if (attributeCount != 0)
        {
          attributes = new int[attributeCount][];
          for (int i = 0; i < attributes.length; ++i)
          {
            int length = in.readInt();
            if (length != 0)
            {
              attributes[i] = new int[length];
              for (int j = 0; j < length; ++j) {
                attributes[i][j] = in.readInt();
              }
            }
          }
        }

        int indexCount = in.readInt();
        typeIndex = null;
        if (indexCount != 0)
        {
          typeIndex = new short[indexCount][];
          for (int i = 0; i < typeIndex.length; ++i)
          {
            int length = in.readInt();
            if (length != 0)
            {
              typeIndex[i] = new short[length];
              for (int j = 0; j < length; ++j) {
                typeIndex[i][j] = in.readShort();
              }
            }
          }
        }

        // store is set to null after closing, so the check below closes only a store that had no
        // record.
        byteStream.close();
        in.close();
        store.closeRecordStore();
        store = null;
      }

      if (store != null)
        store.closeRecordStore();
    }
    catch (Exception e)
    {
      // Errors are printed to standard output, and the store is passed to SaveManager.closeStore.
      System.out.println(new StringBuffer("save:").append(e.toString()).toString());
      SaveManager.closeStore(store);
    }
  }

  /**
   * Adds delta to the count in column 3, or returns false without any change if the result would
   * be negative. The new count is reported to every GameContext item target tracking this id. When
   * the count falls below 1 the row is removed, its attribute slot is released if nothing else
   * refers to it, and typeIndex is rebuilt; for the last row the bag is cleared instead. Example:
   * count 2 with delta -2 gives 0 and the row goes; delta -3 returns false.
   */
  public static final boolean adjustCount(int idx, int delta)
  {
    if (entries[idx][3] + delta < 0)
      return false;
    entries[idx][3] += delta;

    for (int i = 0; i < GameContext.itemTargets.size(); ++i)
    {
      if (GameContext.getItemTargetItem(i) != idAt(idx))
        continue;

      short current = entries[idx][3];
      if (current < 0) current = 0;

      GameContext.setTargetValue(GameContext.getItemTargetTask(i), GameContext.getItemTargetSlot(i), current);
    }

    if (entries[idx][3] < 1)
    {
      if (size() == 0 || idx > size() - 1) {
        return true;
      }
      if (size() > 1)
      {
        // The slot is read before the row is dropped, because removeAttributeSlot refuses while
        // any row still points at it.
        short attrSlot = entries[idx][5];
        // Rows are moved by reference, and the rows after idx shift down one place. Example: rows
        // {A, B, C} with idx 1 become {A, C}.
        short[][] remaining = new short[size() - 1][4];

        for (int i = 0; i < remaining.length; ++i)
        {
          if (i < idx)
          {
            remaining[i] = entries[i];
          }
          else {
            remaining[i] = entries[(i + 1)];
          }
        }

        entries = remaining;
        removeAttributeSlot(attrSlot);
        // Row positions have changed, so the indices stored in typeIndex are rebuilt.
        rebuildTypeIndex();
      }
      else
      {
        // Removing the only row clears entries and typeIndex, while its attribute slot stays in
        // the table.
        clear();
      }
    }

    return true;
  }

  /**
   * Groups the row indices of type-2 items by ItemData.getSlotPosition into a four-element array,
   * in bag order. If the bag has rows but none is type 2, typeIndex ends up null. Example: rows 0
   * and 3 of type 2 at position 1 and row 2 at position 0 give {[2], [0, 3], null, null}.
   */
  private static void rebuildTypeIndex() {
    if (size() != 0)
      typeIndex = null;
    for (int i = 0; i < size(); ++i)
    {
      if (ItemData.getType(idAt(i)) != 2)
        continue;
      int position;
      if (typeIndex == null)
      {
        typeIndex = new short[4][];
        typeIndex[(position = ItemData.getSlotPosition(idAt(i)))] = new short[1];
        typeIndex[position][0] = (short)i;
      }
      else
      {
        if (typeIndex[(position = ItemData.getSlotPosition(idAt(i)))] == null)
        {
          typeIndex[position] = new short[1];
          typeIndex[position][0] = (short)i;
        }
        else
        {
          short[] grown = new short[typeIndex[position].length + 1];
          System.arraycopy(typeIndex[position], 0, grown, 0, typeIndex[position].length);
          grown[typeIndex[position].length] = (short)i;
          typeIndex[position] = grown;
        }
      }
    }
  }

  /**
   * Adds items with no attribute slot, so the rank becomes 0.
   */
  public static final int addItem(int id, int level, int quality, int count) {
    return addItem(id, level, quality, count, 0, -1);
  }

  /**
   * Turns a zero count or level into 1 and derives a rank for items that have an attribute slot.
   * Usable items whose id is already present are added to that row's stack through adjustCount;
   * anything else becomes a new row at the end. Returns the stacked row's index, or 0 for a new
   * row.
   */
  public static final int addItem(int id, int level, int quality, int count, int rank, int attrSlot) {
    if (count == 0)
      count = 1;
    if (level == 0) {
      level = 1;
    }
    if (attrSlot >= 0)
    {
      // A weighted score of the slot's attributes is divided by the item's first requirement
      // value, and rank = quotient * 2 + 1 is then bucketed. Example: score 95 with requirement 10
      // gives 9 * 2 + 1 = 19, rank 3; score 4 gives 0 * 2 + 1 = 1, rank 1.
      int score = hpRecovery(attrSlot) / 15 + mpRecovery(attrSlot) / 12 + attackBonus(attrSlot) * 10 + luckBonus(attrSlot) * 6 + defenseBonus(attrSlot) * 7;
      int computedRank = score / ItemData.getRequirements(id)[0] * 2 + 1;

      switch (computedRank)
      {
      case 0:
        computedRank = 0; break;
      case 1:
      case 2:
        computedRank = 1; break;
      case 3:
      case 4:
        computedRank = 2; break;
      default:
        computedRank = 3;
      }

      // A positive rank passed by the caller takes precedence over the computed one.
      if (rank <= 0)
        rank = computedRank;
    }
    else
    {
      rank = 0;
    }

    int result = 0;
    int index = 0;
    boolean found = false;

    // First item: entries is created with a single row, and result stays 0.
    if (entries == null)
    {
      entries = new short[1][6];
      entries[0][0] = (short)id;
      entries[0][1] = (short)level;
      entries[0][2] = (short)quality;
      entries[0][3] = (short)count;
      entries[0][4] = (short)rank;
      entries[0][5] = (short)attrSlot;
      index = 0;
    }
    else
    {
      // Only usable items are stacked; other ids always get a row of their own, even when the same
      // id is already present.
      if (ItemData.isUsable(id))
      {
        for (int i = 0; i < size(); ++i)
        {
          if (id != idAt(i))
            continue;
          // adjustCount adds to the existing count and already reports it to item targets; the
          // loop below reports it again.
          adjustCount(i, count);
          index = i;
          result = i;
          found = true;
          break;
        }
      }

      if (!found)
      {
        // The old rows are copied by reference into an array one longer; size() still returns the
        // old length here, so it names the new last index.
        short[][] grown = new short[size() + 1][6];
        System.arraycopy(entries, 0, grown, 0, size());

        grown[size()][0] = (short)id;
        grown[size()][1] = (short)level;
        grown[size()][2] = (short)quality;
        grown[size()][3] = (short)count;
        grown[size()][4] = (short)rank;
        grown[size()][5] = (short)attrSlot;

        index = size();
        entries = grown;
      }
    }

    // MainScreen.refreshPotions is called after every add, whether stacked or new.
    MainScreen.refreshPotions();

    // Reports the row's count, clamped at 0, to each GameContext item target whose item id
    // matches.
    for (int i = 0; i < GameContext.itemTargets.size(); ++i)
    {
      if (GameContext.getItemTargetItem(i) != idAt(index))
        continue;

      short current = entries[index][3];
      if (current < 0) current = 0;

      GameContext.setTargetValue(GameContext.getItemTargetTask(i), GameContext.getItemTargetSlot(i), current);
    }

    rebuildTypeIndex();
    return result;
  }

  /**
   * Always adds a new row instead of stacking onto an existing one. Rank is raised to the computed
   * value when it is lower, using different weights from addItem that include critBonus; a row
   * with no attribute slot keeps the rank it was given.
   */
  public static final void insertItem(int pos, int id, int level, int quality, int count, int rank, int attrSlot)
  {
    if (count == 0)
      count = 1;
    if (level == 0) {
      level = 1;
    }
    if (attrSlot >= 0)
    {
      // Example: hp 30, mp 20, attack 1, luck 2, defense 0 and crit 1 give 2 + 2 + 3 + 4 + 0 + 8 =
      // 19; with requirement 10 that is 1 * 2 + 1 = 3, rank 2.
      int score = hpRecovery(attrSlot) / 15 + mpRecovery(attrSlot) / 10 + attackBonus(attrSlot) * 3 + (luckBonus(attrSlot) << 1) + (defenseBonus(attrSlot) << 2) + (critBonus(attrSlot) << 3);
      int computedRank = score / ItemData.getRequirements(id)[0] * 2 + 1;

      switch (computedRank)
      {
      case 0:
        computedRank = 0; break;
      case 1:
      case 2:
        computedRank = 1; break;
      case 3:
      case 4:
        computedRank = 2; break;
      default:
        computedRank = 3;
      }

      if (rank < computedRank)
        rank = computedRank;
    }

    if (entries == null)
    {
      pos = 0;
      entries = new short[1][6];
      entries[0][0] = (short)id;
      entries[0][1] = (short)level;
      entries[0][2] = (short)quality;
      entries[0][3] = (short)count;
      entries[0][4] = (short)rank;
      entries[0][5] = (short)attrSlot;
    }
    else
    {
      if ((size() >= pos) && (size() != 0))
      {
        short[][] grown = new short[entries.length + 1][6];
        System.arraycopy(entries, 0, grown, 0, entries.length);

        // shift the entries from pos onwards one place up
        for (int i = grown.length - 1; i >= pos; --i)
        {
          grown[i][0] = grown[(i - 1)][0];
          grown[i][1] = grown[(i - 1)][1];
          grown[i][2] = grown[(i - 1)][2];
          grown[i][3] = grown[(i - 1)][3];
          grown[i][4] = grown[(i - 1)][4];
          grown[i][5] = grown[(i - 1)][5];
        }

        pos--;

        grown[pos][0] = (short)id;
        grown[pos][1] = (short)level;
        grown[pos][2] = (short)quality;
        grown[pos][3] = (short)count;
        grown[pos][4] = (short)rank;
        grown[pos][5] = (short)attrSlot;

        entries = grown;
      }
      else
      {
        // A pos beyond the bag appends: pos becomes the old length, which is the index of the new
        // last row.
        pos = entries.length;
        short[][] grown = new short[entries.length + 1][6];
        System.arraycopy(entries, 0, grown, 0, entries.length);

        grown[pos][0] = (short)id;
        grown[pos][1] = (short)level;
        grown[pos][2] = (short)quality;
        grown[pos][3] = (short)count;
        grown[pos][4] = (short)rank;
        grown[pos][5] = (short)attrSlot;

        entries = grown;
      }
    }

    MainScreen.refreshPotions();

    // The count reported to item targets is read from the row at pos.
    for (int i = 0; i < GameContext.itemTargets.size(); ++i)
    {
      if (GameContext.getItemTargetItem(i) != idAt(pos))
        continue;

      short current = entries[pos][3];
      if (current < 0) current = 0;

      GameContext.setTargetValue(GameContext.getItemTargetTask(i), GameContext.getItemTargetSlot(i), current);
    }

    rebuildTypeIndex();
  }

  /**
   * Adds the item's sell price to gold and takes one off the stack; an unsellable item returns
   * false and nothing changes.
   */
  public static final boolean sellOne(int idx, int unused) {
    if (idx > size())
      return false;
    if (!ItemData.isSellable(idAt(idx)))
    {
      return false;
    }
    increase(ItemData.getSellPrice(idAt(idx)));
    adjustCount(idx, -1);
    return true;
  }

  /**
   * Linear search that returns the first row holding id, or -1; indexOfId runs the same search.
   */
  public static int findSlot(int id) {
    for (int i = 0; i < size(); ++i)
    {
      if (idAt(i) == id) {
        return i;
      }
    }
    return -1;
  }

  public static final int indexOfId(int id) {
    for (int i = 0; i < size(); ++i)
    {
      if (idAt(i) == id) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the indices of all bag rows whose item stats match attrId against minVal, or null when
   * none match.
   */
  public static final int[] findIndices(int attrId, int minVal) {
    return selectIndices(true, null, attrId, minVal);
  }

  /**
   * Ignores its last two arguments and narrows the given row indices to those whose stats[0]
   * equals 2.
   */
  public static final int[] filterIndices(int[] indices, int unused1, int unused2) {
    return selectIndices(false, indices, 0, 2);
  }

  // Exact match for the listed stats, otherwise absolute value above the threshold
  private static int[] selectIndices(boolean useAll, int[] indices, int attrId, int minVal)
  {
    // Works in two passes: the first counts matches to size the result array and the second fills
    // it with the same test, so both switch blocks must stay identical.
    int matches = 0;
    int total = 0;
    // Given indices take precedence; with no indices and useAll false there is nothing to scan,
    // and the result is null.
    if (indices != null)
      total = indices.length;
    else if (useAll) {
      total = size();
    }

    for (int i = 0; i < total; ++i)
    {
      int[] stats;
      if (indices != null)
        stats = ItemData.getStats(idAt(indices[i]));
      else
        stats = ItemData.getStats(idAt(i));
      switch (attrId)
      {
      case 0:
      case 7:
      case 8:
      case 9:
      case 12:
      case 13:
      case 14:
      case 15:
        if (stats[attrId] == minVal)
          ++matches;
        break;
      // Compares magnitudes: minVal 3 matches stats of 4 or -5 but not 3, and a negative minVal
      // acts by its absolute value, so -3 behaves like 3.
      default:
        if (minVal >= 0)
        {
          if (Math.abs(stats[attrId]) > minVal)
            ++matches;
        }
        else if (Math.abs(stats[attrId]) > Math.abs(minVal)) {
          ++matches;
        }
        break;
      }
    }
    if (matches != 0)
    {
      int[] selected = new int[matches];
      int filled = 0;

      for (int i = 0; i < total; ++i) {
        int[] stats;
        if (indices == null)
          stats = ItemData.getStats(idAt(i));
        else
          stats = ItemData.getStats(idAt(indices[i]));
        switch (attrId)
        {
        case 0:
        case 7:
        case 8:
        case 9:
        case 12:
        case 13:
        case 14:
        case 15:
          if (stats[attrId] == minVal) {
            if (indices == null)
              selected[filled] = i;
            else {
              selected[filled] = indices[i];
            }
            ++filled;
          }
          break;
        default:
          if (minVal >= 0)
          {
            if (Math.abs(stats[attrId]) > minVal)
            {
              if (indices == null)
                selected[filled] = i;
              else {
                selected[filled] = indices[i];
              }
              ++filled;
            }
          }
          else
          {
            if (Math.abs(stats[attrId]) > Math.abs(minVal))
            {
              if (indices == null)
                selected[filled] = i;
              else {
                selected[filled] = indices[i];
              }
              ++filled;
            }
          }
          break;
        }
      }
      return selected;
    }

    return null;
  }

  /**
   * Uses the first row holding id; returns 1 when the bag is empty or the id is absent, otherwise
   * the result of useItem.
   */
  public static final int useItemById(int id) {
    if (size() == 0)
      return 1;
    for (int i = 0; i < size(); ++i)
    {
      if (idAt(i) != id)
        continue;
      return useItem(i);
    }
    return 1;
  }

  /**
   * Returns 1 for an invalid row, 2 when the hero's level is below the item's first requirement
   * minus the slot's equip-level reduction, and 0 otherwise. Type 1 takes one off the stack, type
   * 2 equips the item, and type 3 applies its effect without taking any off but sets the row's
   * quality from stats[17].
   */
  public static final int useItem(int idx) {
    if (idx < 0)
      return 1;
    if (size() == 0)
      return 1;
    if (idx > size()) {
      return 1;
    }
    if (idAt(idx) < 0) {
      return 1;
    }
    // Example: requirement 20 with a slot whose type-11 attribute is 5 lets a level-15 hero use
    // the item; with no slot the full 20 applies.
    if (PlayerStats.getLevel(0) < ItemData.getRequirements(idAt(idx))[0] - (attrSlotAt(idx) == -1 ? 0 : equipLevelReduction(attrSlotAt(idx))[0])) {
      return 2;
    }
    int[] stats = ItemData.getStats(idAt(idx));

    switch (ItemData.getType(idAt(idx)))
    {
    case 1:
      // Duration 0 adds stats 1 to 6 directly to PlayerStats.bonuses and restores HP and SP from
      // stats 18 and 19 at once; otherwise the same values become a timed effect, with stats[16]
      // passed last.
      if (ItemData.getDuration(idAt(idx)) == 0)
      {
        PlayerStats.bonuses[0] += stats[1];
        PlayerStats.bonuses[1] += stats[2];
        PlayerStats.bonuses[2] += stats[3];
        PlayerStats.bonuses[3] += stats[4];
        PlayerStats.bonuses[4] += stats[5];
        PlayerStats.bonuses[5] += stats[6];
        PlayerStats.healHp(0, stats[18]);
        PlayerStats.restoreSp(0, stats[19]);
      }
      else
      {
        PlayerStats.addEffect(stats[1], stats[2], stats[3], stats[4], stats[5], stats[6], stats[18], stats[19], stats[16]);
      }

      adjustCount(idx, -1);
      break;
    case 2:
      // The equip slot position is read from stats[14].
      if (!PlayerStats.hasEquip(stats[14]))
      {
        PlayerStats.equip(stats[14], idx);
        adjustCount(idx, -1);
      }
      else
      {
        PlayerStats.equip(stats[14], idx + 1);
        adjustCount(idx + 1, -1);
      }
      break;
    case 3:
      if (ItemData.getDuration(idAt(idx)) == 0) {
        PlayerStats.bonuses[0] += stats[1];
        PlayerStats.bonuses[1] += stats[2];
        PlayerStats.bonuses[2] += stats[3];
        PlayerStats.bonuses[3] += stats[4];
        PlayerStats.bonuses[4] += stats[5];
        PlayerStats.bonuses[5] += stats[6];
        PlayerStats.healHp(0, stats[18]);
        PlayerStats.restoreSp(0, stats[19]);
      }
      else {
        PlayerStats.addEffect(stats[1], stats[2], stats[3], stats[4], stats[5], stats[6], stats[18], stats[19], stats[16]);
      }

      // Unlike types 1 and 2, this leaves the stack count unchanged; only column 2 is overwritten.
      if ((size() > 0) && (size() > idx))
      {
        entries[idx][2] = (short)stats[17];
      }
      break;
    default:
    }

    return 0;
  }

  /**
   * Builds the tooltip for a row from its id, level, attribute slot and rank through
   * ItemData.buildDescription.
   */
  public static final String describe(int idx) {
    return ItemData.buildDescription(idAt(idx), levelAt(idx), true, true, attributeSlotAt(idx), rankAt(idx), -1, true);
  }

  /**
   * Each xxAt accessor returns -1 for an index at or past the end of the bag instead of throwing.
   */
  public static final short idAt(int idx) {
    if ((size() > 0) && (size() > idx))
    {
      return entries[idx][0];
    }
    return -1;
  }

  public static final short countAt(int idx) {
    if ((size() > 0) && (size() > idx))
    {
      return entries[idx][3];
    }
    return -1;
  }

  public static final short levelAt(int idx) {
    if ((size() > 0) && (size() > idx))
    {
      return entries[idx][1];
    }
    return -1;
  }

  /**
   * Reads the same column 5 as attributeSlotAt.
   */
  private static short attrSlotAt(int idx) {
    if ((size() > 0) && (size() > idx))
    {
      return entries[idx][5];
    }
    return -1;
  }

  public static final short qualityAt(int idx) {
    if ((size() > 0) && (size() > idx))
    {
      return entries[idx][2];
    }
    return -1;
  }

  public static final short rankAt(int idx) {
    if ((size() > 0) && (size() > idx))
    {
      return entries[idx][4];
    }
    return -1;
  }

  public static final short attributeSlotAt(int idx) {
    if ((size() > 0) && (size() > idx))
    {
      return entries[idx][5];
    }
    return -1;
  }

  // Types 14 to 17 default to -1 when absent, all others to 0
  private static int attrValue(int slot, int type)
  {
    // Scans the slot's pairs and returns the value of the first matching type. Example: slot {3,
    // 40, 6, 9} gives 40 for type 3 and 0 for type 4. With no table at all, every type gives 0,
    // including 14 to 17.
    int i;
    if (attributes == null)
      return 0;
    for (i = 0; i < attributes[slot].length / 2; i++)
    {
      if (attributes[slot][(i << 1)] != type) continue;
      return attributes[slot][((i << 1) + 1)];
    }
    if ((type == 14) || (type == 15) || (type == 16) || (type == 17)) {
      return -1;
    }
    return 0;
  }

  /**
   * Reports whether idx names a row of the attribute table.
   */
  public static final boolean hasAttrSlot(int idx) {
    if (idx < 0)
      return false;
    boolean exists = false;
    if (idx < attributes.length)
      exists = true;
    return exists;
  }

  public static final int maxHpBonus(int slot) {
    if (slot < 0)
      return 0;
    return attrValue(slot, 1);
  }

  public static final int maxMpBonus(int slot) {
    if (slot < 0)
      return 0;
    return attrValue(slot, 2);
  }

  /**
   * Unlike its neighbours, this also checks slot against the table length and returns 0 past the
   * end.
   */
  public static final int hpRecovery(int slot) {
    if ((slot < 0) || (slot >= attributes.length))
      return 0;
    return attrValue(slot, 18);
  }

  public static final int mpRecovery(int slot) {
    if (slot < 0)
      return 0;
    return attrValue(slot, 19);
  }

  public static final int attackBonus(int slot) {
    if (slot < 0)
      return 0;
    return attrValue(slot, 3);
  }

  public static final int defenseBonus(int slot) {
    if (slot < 0)
      return 0;
    return attrValue(slot, 4);
  }

  public static final int critBonus(int slot) {
    if (slot < 0)
      return 0;
    return attrValue(slot, 5);
  }

  public static final int luckBonus(int slot) {
    if (slot < 0)
      return 0;
    return attrValue(slot, 6);
  }

  /**
   * Returns -1 when there is no slot, the same default attrValue gives for an absent type 16.
   */
  private static int durationTurns(int slot) {
    if (slot < 0)
      return -1;
    return attrValue(slot, 16);
  }

  private static int cooldownTurns(int slot) {
    if (slot < 0)
      return -1;
    return attrValue(slot, 17);
  }

  /**
   * Returns the slot's values for types 11, 12 and 13 in that order, each 0 when absent; useItem
   * reads element 0.
   */
  public static final int[] equipLevelReduction(int slot) {
    if (slot < 0)
      return null;
    int[] reduction = new int[3];
    reduction[0] = attrValue(slot, 11);
    reduction[1] = attrValue(slot, 12);
    reduction[2] = attrValue(slot, 13);
    return reduction;
  }

  /**
   * Builds multi-line text: a header, then one line for each attribute with a non-zero value. Max
   * HP, HP recovery and MP recovery print a percent sign when negative, and max MP prints a
   * negative value without one. Attack, defense, crit, luck, duration, level reduction and
   * cooldown appear only when positive.
   */
  public static final String describeAttributes(int idx) {
    StringBuffer buffer;
    if (idx > (attributes == null ? 0 : attributes.length))
      return "";
    if (idx < 0) {
      return "";
    }
    (buffer = new StringBuffer()).append("附加属性").append("\n");
    if (maxHpBonus(idx) > 0) {
      buffer.append("生命上限+").append(maxHpBonus(idx)).append(" \n");
    }
    else if (maxHpBonus(idx) < 0) {
      buffer.append("生命上限+").append(maxHpBonus(idx)).append("% \n");
    }
    if (hpRecovery(idx) > 0)
    {
      buffer.append("生命+").append(hpRecovery(idx)).append(" \n");
    }
    else if (hpRecovery(idx) < 0)
    {
      buffer.append("生命恢复").append(hpRecovery(idx)).append("% \n");
    }
    if (maxMpBonus(idx) > 0)
    {
      buffer.append("魔力上限+").append(maxMpBonus(idx)).append(" \n");
    }
    else if (maxMpBonus(idx) < 0)
    {
      buffer.append("魔力上限+").append(maxMpBonus(idx)).append(" \n");
    }
    if (mpRecovery(idx) > 0)
    {
      buffer.append("魔力+").append(mpRecovery(idx)).append(" \n");
    }
    else if (mpRecovery(idx) < 0)
    {
      buffer.append("魔力恢复").append(mpRecovery(idx)).append("% \n");
    }
    if (attackBonus(idx) > 0)
      buffer.append("攻击+").append(attackBonus(idx)).append(" \n");
    if (defenseBonus(idx) > 0)
      buffer.append("抵抗+").append(defenseBonus(idx)).append(" \n");
    if (critBonus(idx) > 0)
      buffer.append("暴击+").append(critBonus(idx)).append(" \n");
    if (luckBonus(idx) > 0)
      buffer.append("幸运+").append(luckBonus(idx)).append(" \n");
    if (durationTurns(idx) > 0)
      buffer.append("持续时间:").append(durationTurns(idx)).append(" \n");
    if (equipLevelReduction(idx)[0] > 0) {
      buffer.append("人物装备等级减").append(equipLevelReduction(idx)[0]).append("\n");
    }
    if (cooldownTurns(idx) > 0) {
      buffer.append("冷却时间:").append(cooldownTurns(idx)).append("\n");
    }
    return buffer.toString();
  }
}
