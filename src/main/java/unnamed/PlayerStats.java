/*
 * Holds the player's stats as static shared state and derives combat values from it. Base values
 * come from level and MainScreen.selectedJob. Each calc method then adds the flat bonuses array,
 * every equipped item's stat grown by applyCompound plus its HeroBag attribute bonus, and the sum
 * of every effect row, before clamping. The same calc methods take a bag index to preview a swap,
 * which getPowerWithBonus uses for comparison with getTotalPower. Experience flows through gainExp
 * into levelUpIfReady, while equip and removeEquip move item rows between the bag and the four
 * slots and retype a linked map item.
 */
package unnamed;

import main.GameState;
import main.MainScreen;
import main.SaveManager;
import main.ShopFlow;

public final class PlayerStats {

    /**
     * Each of hp, sp, exp and level has a single element, so only role 0 exists; the heal, damage
     * and SP methods ignore their role argument and always write index 0.
     */
    public static int[] hp = new int[1];
    public static int[] sp = new int[1];
    public static int[] exp = new int[1];
    public static int[] level = new int[1];
    public static int coins = 0;
    /**
     * Only partnerIds[0] is read here: removeEquip uses it to index GameState.mapItems when slot 0
     * is emptied. It equals equipLinks[0], so equip and removeEquip touch the same map item.
     */
    public static int[] partnerIds = new int[]{2, 1};
    public static int[][] presetTables = {
        {
            2, 100, 0, -1, 0}, {
            1, 100, 0, 1, 0}};
    /**
     * skillIds[0] is the type removeEquip gives back to the linked map item once slot 0 is empty.
     */
    public static int[] skillIds = {19, -1, -1, -1};
    /**
     * One row per equip slot, null when empty; columns are item id, level, a constant 1, quality,
     * rank and the attribute slot that the HeroBag bonus lookups take.
     */
    public static int[][] equipment = new int[4][];
    /**
     * Per slot index into GameState.mapItems, or -1 for none; only slot 0 is linked, so only that
     * slot changes a map item's type.
     */
    public static int[] equipLinks = {2, -1, -1, -1};
    /**
     * Null until the first addEffect. Rows hold the remaining duration in column 0, then values in
     * addEffect's parameter order; the calc methods read columns 1 to 6, and columns 7 and 8 are
     * not read in this class.
     */
    public static int[][] effects;
    /**
     * Flat additions filled by addBonus: index 0 max HP, 1 max SP, 2 calcDefense, 3 calcSpeed, 4
     * crit rate, 5 evasion.
     */
    public static int[] bonuses = new int[6];
    /**
     * Rows of six: column 0 is an availability flag (zero or less means available), 2 a damage
     * percentage stored negative, 3 the full cooldown, 4 the remaining cooldown and 5 the cost.
     */
    public static int[][] skills = buildSkillTable();
    /**
     * Read only through getExpThreshold and getStatCap, which do no bounds check.
     */
    private static int[] expThresholds = {200, 5000, 8000, 1500, 500, 2000, 1, 500};
    private static int[] statCaps = {4, 2, 3, 0, 1, 5, -1, -1};
    /**
     * Name and description pairs: entry 2n is the name and 2n+1 the description for index n,
     * giving eight indices to match the eight rows of buildSkillTable.
     */
    private static String[] labels = {
        "剑崩", "将左右两边的敌人弹开，并造成伤害，伤害为普通攻击的1.5倍。",
        "雷咒", "全屏降下闪电大范围攻击敌人，伤害为普通攻击的5倍。",
        "冰冻符", "将敌人冰封住，此状态下的敌人会受到1.5倍的伤害。",
        "爆裂符", "对前方的敌人进行爆炸攻击，伤害为普通攻击的1.5倍。",
        "减速符", "降低敌人的移动速度和攻击速度。",
        "剑舞破十方", "旋转攻击四周的敌人，造成多段普通攻击的伤害。",
        "段云任", "", "潜龙出渊", ""};

    public static void resetSkills() {
        // Builds a new table, so every added skill, availability change and running cooldown is
        // dropped.
        skills = buildSkillTable();
    }

    private static int[][] buildSkillTable() {
        // All rows start available with no cooldown running; the lengths in column 3 are counted
        // in tickSkillCooldowns calls.
        return new int[][]{
            {0, -1, -100, 55, 0, 6},
            {0, -1, -600, 290, 0, 65},
            {0, -1, -200, 360, 0, 80},
            {0, -1, -100, 20, 0, 25},
            {0, -1, -100, 380, 0, 20},
            {0, -1, -60, 270, 0, 50},
            {0, -1, -100, 1, 0, 1},
            {0, -1, -100, 60, 0, 7}};
    }

    public static final String getName(int idx) {
        return labels[idx << 1];
    }

    public static final String getDescription(int idx) {
        return labels[(idx << 1) + 1];
    }

    /**
     * Appends one row. The id goes to column 0, which isSkillAvailable reads as its flag, so a
     * positive id makes the new skill report state 0 until setSkillAvailable overwrites it. The
     * stored percentage of -1 makes scaleBySkillDamage return value/100, so 250 becomes 2.
     */
    public static final void addSkill(int id, int timer) {
        if (skills == null) {
            skills = new int[1][6];
            skills[0][0] = id;
            skills[0][1] = -1;
            skills[0][2] = -1;
            skills[0][3] = timer;
            skills[0][4] = 0;
            skills[0][5] = 0;
            return;
        }
        int[][] na = new int[skills.length + 1][6];
        // Copies only row references into the larger array, so existing rows keep their identity
        // and only the new last row is filled below.
        System.arraycopy(skills, 0, na, 0, skills.length);
        na[skills.length][0] = id;
        na[skills.length][1] = -1;
        na[skills.length][2] = -1;
        na[skills.length][3] = timer;
        na[skills.length][4] = 0;
        na[skills.length][5] = 0;
        skills = na;
    }

    public static final int getStatCap(int idx) {
        return statCaps[idx];
    }

    public static final int getExpThreshold(int idx) {
        return expThresholds[idx];
    }

    public static final int scaleBySkillDamage(int slot, int value) {
        // A negative column 2 acts as a percentage: slot 1 holds -600, so a value of 50 becomes
        // 50*600/100 = 300. Zero or positive entries leave the value unchanged.
        return skills[slot][2] < 0 ? value * Math.abs(skills[slot][2]) / 100 : value;
    }

    public static final int getSkillCost(int slot) {
        return skills[slot][5];
    }

    /**
     * Counts down the remaining cooldown of each available skill that is still cooling, one step
     * per call, stopping at zero so state 2 turns into 1.
     */
    public static final void tickSkillCooldowns() {
        if (skills == null) {
            return;
        }
        for (int i = 0; i < skills.length; i++) {
            if (getSkillState(i) == 2 && skills[i][4] > 0) {
                skills[i][4]--;
            }
        }
    }

    /**
     * Returns 0 when unavailable, 1 when ready with no cooldown left, and 2 while cooling.
     */
    public static final int getSkillState(int slot) {
        if (!isSkillAvailable(slot)) {
            return 0;
        }
        if (skills[slot][4] <= 0) {
            return 1;
        }
        return 2;
    }

    public static final boolean isSkillAvailable(int slot) {
        return skills[slot][0] <= 0;
    }

    /**
     * The value argument is ignored; the skill becomes ready at once.
     */
    public static final void resetCooldown(int idx, int value) {
        skills[idx][4] = 0;
    }

    /**
     * Writes 0 for available and 1 otherwise, overwriting any id that addSkill placed in column 0.
     */
    public static final void setSkillAvailable(int idx, boolean available) {
        skills[idx][0] = available ? 0 : 1;
    }

    /**
     * Starts a cooldown by copying the full length into the remaining counter. When
     * MainScreen.selectedJob is 2 nothing is written, so skills stay ready after use for that job.
     */
    public static final void restoreCooldown(int idx) {
        switch (MainScreen.selectedJob) {
            case 2:
                return;
            default:
                skills[idx][4] = skills[idx][3];
        }
    }

    public static final String getCategoryName(int stage) {
        // Indices 0 to 3 only; the array is rebuilt on every call and any other index throws.
        String[] names = {"武器", "衣服", "符咒", "饰品"};
        return names[stage];
    }

    public static final int getEquipSlotCount() {
        return equipment == null ? 0 : equipment.length;
    }

    public static final int getEquipId(int slot) {
        // These getters return -1 for an empty slot and otherwise read one column of the row.
        return equipment[slot] == null ? -1 : equipment[slot][0];
    }

    public static final int getEquipRank(int slot) {
        return equipment[slot] == null ? -1 : equipment[slot][4];
    }

    public static final int getEquipLevel(int slot) {
        return equipment[slot] == null ? -1 : equipment[slot][1];
    }

    public static final int getEquipAttrSlot(int slot) {
        return equipment[slot] == null ? -1 : equipment[slot][5];
    }

    public static final boolean hasEquip(int slot) {
        return equipment[slot] == null ? false : true;
    }

    public static final void equip(int idx, int bag_idx) {
        // Any item already in the slot is first returned to the bag at bag_idx, which also clears
        // the slot so the null check below passes.
        removeEquip(idx, bag_idx);
        if (equipment[idx] == null) {
            equipment[idx] = new int[6];
            equipment[idx][0] = HeroBag.idAt(bag_idx);
            equipment[idx][1] = HeroBag.levelAt(bag_idx);
            // Column 2 is always 1 here and is handed back unchanged to HeroBag.insertItem on
            // removal.
            equipment[idx][2] = 1;
            equipment[idx][3] = HeroBag.qualityAt(bag_idx);
            equipment[idx][4] = HeroBag.rankAt(bag_idx);
            equipment[idx][5] = HeroBag.attributeSlotAt(bag_idx);
            // For a linked slot the map item is flagged and retyped to the item's effect type,
            // keeping its current state.
            if (equipLinks[idx] >= 0) {
                GameState.mapItems[equipLinks[idx]].flags[0] = true;
                GameState.mapItems[equipLinks[idx]].setType(ItemData.getEffectType(equipment[idx][0]), GameState.mapItems[equipLinks[idx]].state, true);
            }
        }
    }

    public static final boolean unequipSlot(int idx) {
        // Sends the item to the end of the bag; returns false and changes nothing when the slot is
        // empty.
        return removeEquip(idx, HeroBag.size());
    }

    private static boolean removeEquip(int idx, int bag_index) {
        if (equipment[idx] != null) {
            // All six columns go back to the bag, so level, quality, rank and attribute slot
            // survive the round trip.
            HeroBag.insertItem(bag_index, equipment[idx][0], equipment[idx][1],
                    equipment[idx][2], equipment[idx][3],
                    equipment[idx][4], equipment[idx][5]);
            equipment[idx] = null;
            // Once slot 0 is empty the map item gets skillIds[0] as its type. The state is read
            // from mapItems[equipLinks[idx]] but written to mapItems[partnerIds[0]]; with the
            // tables above both are index 2.
            if (equipLinks[idx] >= 0 && !hasEquip(0)) {
                GameState.mapItems[partnerIds[0]].flags[0] = true;
                GameState.mapItems[partnerIds[0]].setType(skillIds[0],
                        GameState.mapItems[equipLinks[idx]].state, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Each call takes one step off every positive duration, and a row that reaches zero is
     * removed. Rows added with a duration of zero or less are never counted down and so never
     * removed.
     */
    public static final void tickEffects() {
        if (effects == null) {
            return;
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][0] > 0) {
                effects[i][0]--;
                if (effects[i][0] <= 0) {
                    // drop the expired effect from the table
                    int idx = i;
                    // Inside the loop this check always holds; removing the last row leaves an
                    // empty array rather than null, which the calc loops handle.
                    if (effects != null && idx <= effects.length) {
                        int[][] na = new int[effects.length - 1][9];
                        System.arraycopy(effects, 0, na, 0, idx);
                        System.arraycopy(effects, idx + 1, na, idx, effects.length - (idx + 1));
                        effects = na;
                    }
                    // Steps back so the row that slid into position i is visited in this same
                    // pass.
                    i--;
                }
            }
        }
    }

    /**
     * Appends a row; duration, the last parameter, is stored in column 0, and the others fill
     * columns 1 to 8 in parameter order.
     */
    public static final void addEffect(int lifeBonus, int manaBonus, int attackBonus, int defenseBonus, int critRate, int luckBonus, int damageBonus, int effectType, int duration) {
        if (effects == null) {
            effects = new int[1][9];
            effects[0][1] = lifeBonus;
            effects[0][2] = manaBonus;
            effects[0][3] = attackBonus;
            effects[0][4] = defenseBonus;
            effects[0][5] = critRate;
            effects[0][6] = luckBonus;
            effects[0][7] = damageBonus;
            effects[0][8] = effectType;
            effects[0][0] = duration;
            return;
        }
        int[][] na = new int[effects.length + 1][9];
        System.arraycopy(effects, 0, na, 0, effects.length);
        na[effects.length][1] = lifeBonus;
        na[effects.length][2] = manaBonus;
        na[effects.length][3] = attackBonus;
        na[effects.length][4] = defenseBonus;
        na[effects.length][5] = critRate;
        na[effects.length][6] = luckBonus;
        na[effects.length][7] = damageBonus;
        na[effects.length][8] = effectType;
        na[effects.length][0] = duration;
        effects = na;
    }

    public static final int getHp(int role) {
        // Clamps the stored HP down to the current maximum before returning it, since the maximum
        // can fall when gear is removed or an effect expires; it never raises HP.
        if (hp[role] > getMaxHp(role)) {
            hp[role] = getMaxHp(role);
        }
        return hp[role];
    }

    public static final int getExp(int role) {
        return exp[role];
    }

    public static final int getLevel(int role) {
        return level[role];
    }

    public static final void healHp(int role, int amount) {
        // A negative amount is a percentage of max HP: -20 with a max of 300 heals 60. Text
        // appears only for a real gain measured after clamping, so healing at full HP shows
        // nothing.
        int before = hp[0];

        if (amount < 0) {
            hp[0] += (getMaxHp(0) * Math.abs(amount) / 100);
        } else {
            hp[0] += amount;
        }
        if (hp[0] > getMaxHp(0)) {
            hp[0] = getMaxHp(0);
        }
        if (hp[0] - before > 0) {
            MainScreen.showFloatText(new StringBuffer("回复").append(hp[0] - before).append("生命").toString(), 53534);
        }
    }

    public static final void damageHp(int role, int amount) {
        // Uses the same percentage rule as healHp and floors HP at zero; no text is shown.
        if (amount < 0) {
            hp[0] -= (getMaxHp(0) * Math.abs(amount) / 100);
        } else {
            hp[0] -= amount;
        }
        if (hp[0] < 0) {
            hp[0] = 0;
        }
    }

    public static final int getSp(int role) {
        // Clamps stored SP to the current maximum, as getHp does for HP.
        if (sp[role] > getMaxSp(role)) {
            sp[role] = getMaxSp(role);
        }
        return sp[role];
    }

    public static final void restoreSp(int role, int amount) {
        // A negative amount restores that percentage of max SP, then the result is capped.
        if (amount < 0) {
            sp[0] += (getMaxSp(0) * Math.abs(amount) / 100);
        } else {
            sp[0] += amount;
        }
        if (sp[0] > getMaxSp(0)) {
            sp[0] = getMaxSp(0);
        }
    }

    public static final boolean trySpendSp(int role, int amount) {
        // Spends only when enough SP is left, otherwise returns false with SP untouched. A
        // negative amount is a share of max SP: -10 with a max of 145 needs 14, from 145*10/100
        // with integer division.
        if (amount < 0) {
            if (sp[0] < getMaxSp(0) * Math.abs(amount) / 100) {
                return false;
            }
            sp[0] -= (getMaxSp(0) * Math.abs(amount) / 100);
        } else if (sp[0] < amount) {
            return false;
        } else {
            sp[0] -= amount;
        }
        return true;
    }

    private static int calcMaxHpBase(int role) {
        int ms = 0;
        // Job 0 starts higher but grows slowest: at level 10 the bases are 291, 330 and 400 for
        // jobs 0, 1 and 2. Any other job gives 0.
        switch (MainScreen.selectedJob) {
            case 0:
                ms = 201 + level[role] * 9;
                break;
            case 1:
                ms = 180 + level[role] * 15;
                break;
            case 2:
                ms = 180 + level[role] * 22;
        }
        return ms;
    }

    private static int calcDefenseBase(int role) {
        int bp = 0;
        // Only role 0 has a base, 11 plus the level; other roles get 0.
        switch (role) {
            case 0:
                bp = 11 + level[role];
        }
        return bp;
    }

    private static int calcSpeedBase() {
        int cb = 0;
        // Every listed job gives 1; an unlisted job gives 0.
        switch (MainScreen.selectedJob) {
            case 0:
                cb = 1;
                break;
            case 1:
                cb = 1;
                break;
            case 2:
                cb = 1;
        }
        return cb;
    }

    private static int calcEvasionBase(int role) {
        int dp = 0;
        // Job 2 adds the level to its base of 2; the other listed jobs stay at 2.
        switch (MainScreen.selectedJob) {
            case 0:
                dp = 2;
                break;
            case 1:
                dp = 2;
                break;
            case 2:
                dp = 2 + level[role];
        }
        return dp;
    }

    private static int calcCritRateBase(int role) {
        int cp = 0;
        // A flat 5 for role 0 and 0 for any other role.
        switch (role) {
            case 0:
                cp = 5;
        }
        return cp;
    }

    // grows the value by 5% plus one for every level above the first
    private static int applyCompound(int rate, int levels) {
        // Takes the absolute value, so a negative item stat still adds. Levels 0 and 1 return it
        // as is; 100 at level 3 becomes 106 then 112, since 106*5/100 rounds down to 5. Recursion
        // depth equals the level.
        int value = Math.abs(rate);
        if (levels > 1) {
            value = applyCompound(value, levels - 1);
            return value + value * 5 / 100 + 1;
        }
        return value;
    }

    public static final int getExpNeeded() {
        // Reads role 0's level whatever role is asked about; level 10 needs 70.
        return level[0] * 7;
    }

    public static final void gainExpIfActive(int role, int amount) {
        // Skips the gain for a role with no HP left.
        if (hp[role] > 0) {
            gainExp(role, amount);
        }
    }

    public static final void gainExp(int role, int value) {
        // At level 99 or above the bar is held full and nothing is added.
        if (level[role] >= 99) {
            exp[role] = getExpNeeded();
            return;
        }
        // The gain is scaled by ShopFlow.gameState plus one, so a state of 1 turns 10 into 20. A
        // zero or negative result shows no text.
        int usable = (ShopFlow.gameState + 1) * value;
        exp[role] += usable;
        if (usable > 0) {
            MainScreen.showFloatText(new StringBuffer("获得经验").append(usable).toString(),
                    15467203);
        }
        levelUpIfReady(role);
    }

    private static void levelUpIfReady(int role) {
        // Each level costs the requirement of the level being left, then the method recurses for
        // any surplus: at level 10 with 150 exp, 70 buys level 11 and 77 buys level 12, leaving 3.
        // HP and SP refill to the new maxima at each step.
        if (exp[role] >= getExpNeeded()) {
            MainScreen.autoplay = true;
            exp[role] -= getExpNeeded();
            addLevel(role, 1);
            hp[role] = getMaxHp(role);
            sp[role] = getMaxSp(role);
            MainScreen.showFloatText("恭喜升级", 15597476);
            MainScreen.showFloatText(new StringBuffer("等级提升至").append(level[role]).toString(),
                    15597476);
            levelUpIfReady(role);
            // Reaching level 40 unlocks job 1 once; the flag check stops the recursive calls from
            // saving again.
            if (level[role] >= 40 && !MainScreen.jobsUnlocked[1]) {
                MainScreen.jobsUnlocked[1] = true;
                SaveManager.saveOccupation();
                TextPager.resetPaging(false);
            }
        }
    }

    public static final void addLevel(int role, int amount) {
        // No cap or lower bound is applied here.
        level[role] += amount;
    }

    public static void addBonus(int amount, int stat) {
        // Stat 0 raises the level, stats 1 to 6 add to bonuses[stat - 1], and any other value is
        // ignored.
        switch (stat) {
            case 0:
                addLevel(0, amount);
                return;
            case 1:
                bonuses[0] += amount;
                return;
            case 2:
                bonuses[1] += amount;
                return;
            case 3:
                bonuses[2] += amount;
                return;
            case 4:
                bonuses[3] += amount;
                return;
            case 5:
                bonuses[4] += amount;
                return;
            case 6:
                bonuses[5] += amount;
        }
    }

    public static int getStat(int role, int stat) {
        // Entries 1, 7, 10, 11 and 13 return only the job or level base, while 8, 9, 12 and 14
        // return totals with gear and effects. Entry 3 is the fixed 145 SP base; unknown indices
        // give 0.
        switch (stat) {
            case 0:
                return level[role];
            case 1:
                return calcMaxHpBase(role);
            case 2:
                return getHp(role);
            case 3:
                return 145;
            case 4:
                return getSp(role);
            case 5:
                return getExpNeeded();
            case 6:
                return exp[role];
            case 7:
                return calcDefenseBase(role);
            case 8:
                return getDefense(role);
            case 9:
                return getSpeed(role);
            case 10:
                return calcSpeedBase();
            case 11:
                return calcEvasionBase(role);
            case 12:
                return getEvasion(role);
            case 13:
                return calcCritRateBase(role);
            case 14:
                return getCritRate(role);
        }
        return 0;
    }

    public static final int getTotalPower() {
        // A weighted score of the current totals minus 64, using role 0 only; crit rate weighs
        // most per point.
        return level[0] + getMaxHp(0) / 20 + getMaxSp(0) / 5 + getDefense(0) * 6 + getEvasion(0) * 5 + getSpeed(0) * 5 + getCritRate(0) * 9 - 64;
    }

    public static final int getPowerWithBonus(int si) {
        // The same score with bag entry si previewed in its slot, so its difference from
        // getTotalPower shows what equipping that item would change.
        return level[0] + calcMaxHp(0, si) / 20 + calcMaxSp(0, si) / 5 + calcDefense(0, si) * 6 + calcEvasion(0, si) * 5 + calcSpeed(0, si) * 5 + calcCritRate(0, si) * 9 - 64;
    }

    public static final int getMaxHp(int role) {
        // Passing -1 means no preview: only equipped items count.
        return calcMaxHp(role, -1);
    }

    /**
     * Sums the job base, bonuses[0], each slot's item life bonus grown by its level plus its
     * attribute bonus, and column 1 of every effect. With a bag index, the slot that bag item
     * belongs to uses it instead of the equipped item; other slots use their equipped item. There
     * is no cap.
     */
    public static final int calcMaxHp(int role, int si) {
        int ms = 0;
        ms += calcMaxHpBase(role);
        ms += bonuses[0];
        for (int slot = 0; slot < equipment.length; slot++) {
            if (si == -1) {
                if (equipment[slot] != null) {
                    ms += applyCompound(ItemData.getMaxLifeBonus(equipment[slot][0]), equipment[slot][1]);
                    ms += HeroBag.maxHpBonus(equipment[slot][5]);
                }
            } else if (ItemData.getSlotPosition(HeroBag.idAt(si)) == slot) {
                ms += applyCompound(ItemData.getMaxLifeBonus(HeroBag.idAt(si)), HeroBag.levelAt(si));
                ms += HeroBag.maxHpBonus(HeroBag.attributeSlotAt(si));
            } else if (equipment[slot] != null) {
                ms += applyCompound(ItemData.getMaxLifeBonus(equipment[slot][0]), equipment[slot][1]);
                ms += HeroBag.maxHpBonus(equipment[slot][5]);
            }
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; e++) {
                ms += effects[e][1];
            }
        }
        return ms;
    }

    public static final int getMaxSp(int role) {
        return calcMaxSp(role, -1);
    }

    public static final int calcMaxSp(int role, int si) {
        // Starts from a fixed 145 that depends on neither job nor level; otherwise built like
        // calcMaxHp from mana values and effect column 2, with no cap.
        int ap = 145;
        ap += bonuses[1];
        for (int slot = 0; slot < equipment.length; slot++) {
            if (si == -1) {
                if (equipment[slot] != null) {
                    ap += applyCompound(ItemData.getMaxManaBonus(equipment[slot][0]), equipment[slot][1]);
                    ap += HeroBag.maxMpBonus(equipment[slot][5]);
                }
            } else if (ItemData.getSlotPosition(HeroBag.idAt(si)) == slot) {
                ap += applyCompound(ItemData.getMaxManaBonus(HeroBag.idAt(si)), HeroBag.levelAt(si));
                ap += HeroBag.maxMpBonus(HeroBag.attributeSlotAt(si));
            } else if (equipment[slot] != null) {
                ap += applyCompound(ItemData.getMaxManaBonus(equipment[slot][0]), equipment[slot][1]);
                ap += HeroBag.maxMpBonus(equipment[slot][5]);
            }
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; e++) {
                ap += effects[e][2];
            }
        }
        return ap;
    }

    public static final int getDefense(int role) {
        return calcDefense(role, -1);
    }

    /**
     * Built like calcMaxHp but from item attack values, HeroBag.attackBonus and effect column 3,
     * then capped at 999. rollDamage and getCritLimit use this total as the hit value.
     */
    public static final int calcDefense(int role, int si) {
        int dp = 0;
        dp += calcDefenseBase(role);
        dp += bonuses[2];
        for (int slot = 0; slot < equipment.length; slot++) {
            if (si == -1) {
                if (equipment[slot] != null) {
                    dp += applyCompound(ItemData.getAttack(equipment[slot][0]), equipment[slot][1]);
                    dp += HeroBag.attackBonus(equipment[slot][5]);
                }
            } else if (ItemData.getSlotPosition(HeroBag.idAt(si)) == slot) {
                dp += applyCompound(ItemData.getAttack(HeroBag.idAt(si)), HeroBag.levelAt(si));
                dp += HeroBag.attackBonus(HeroBag.attributeSlotAt(si));
            } else if (equipment[slot] != null) {
                dp += applyCompound(ItemData.getAttack(equipment[slot][0]), equipment[slot][1]);
                dp += HeroBag.attackBonus(equipment[slot][5]);
            }
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; e++) {
                dp += effects[e][3];
            }
        }
        if (dp > 999) {
            dp = 999;
        }
        return dp;
    }

    // a roll within the crit rate deals 1.5 times the damage
    public static final int rollDamage(int role) {
        // Role is ignored, so role 0's values are used. The 2 only marks a crit: that path returns
        // the total times 3/2, so 41 becomes 61, while the other path multiplies by 1.
        int roll = SpriteDraw.randomInt(100);
        int multiplier = roll < calcCritRate(0, -1) ? 2 : 1;
        if (multiplier == 2) {
            return calcDefense(0, -1) * 3 / 2;
        }
        return calcDefense(0, -1) * multiplier;
    }

    // the plain hit of rollDamage; a roll above it is a crit
    public static final int getCritLimit(int role) {
        return getDefense(role);
    }

    // luck raises weapon damage: a hit adds a random 0..luck
    public static final int getAttackSpread(int role) {
        // Returns the evasion total, which calcEvasion builds from item luck values.
        return getEvasion(role);
    }

    public static final int getSpeed(int role) {
        return calcSpeed(role, -1);
    }

    /**
     * Built like calcMaxHp from item defense values, HeroBag.defenseBonus and effect column 4,
     * then capped at 999.
     */
    public static final int calcSpeed(int role, int si) {
        int cp = 0;
        cp += calcSpeedBase();
        cp += bonuses[3];
        for (int slot = 0; slot < equipment.length; slot++) {
            if (si == -1) {
                if (equipment[slot] != null) {
                    cp += applyCompound(ItemData.getDefense(equipment[slot][0]), equipment[slot][1]);
                    cp += HeroBag.defenseBonus(equipment[slot][5]);
                }
            } else if (ItemData.getSlotPosition(HeroBag.idAt(si)) == slot) {
                cp += applyCompound(ItemData.getDefense(HeroBag.idAt(si)), HeroBag.levelAt(si));
                cp += HeroBag.defenseBonus(HeroBag.attributeSlotAt(si));
            } else if (equipment[slot] != null) {
                cp += applyCompound(ItemData.getDefense(equipment[slot][0]), equipment[slot][1]);
                cp += HeroBag.defenseBonus(equipment[slot][5]);
            }
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; e++) {
                cp += effects[e][4];
            }
        }
        if (cp > 999) {
            cp = 999;
        }
        return cp;
    }

    public static final int getCritRate(int role) {
        return calcCritRate(role, -1);
    }

    /**
     * Built from the base, bonuses[4], item critical values, HeroBag.critBonus and effect column
     * 5, then capped at 100; no lower bound is applied.
     */
    public static final int calcCritRate(int role, int si) {
        int rp = 0;
        rp += calcCritRateBase(role);
        rp += bonuses[4];
        for (int slot = 0; slot < equipment.length; slot++) {
            if (si == -1) {
                if (equipment[slot] != null) {
                    rp += applyCompound(ItemData.getCritical(equipment[slot][0]), equipment[slot][1]);
                    rp += HeroBag.critBonus(equipment[slot][5]);
                }
            } else if (ItemData.getSlotPosition(HeroBag.idAt(si)) == slot) {
                rp += applyCompound(ItemData.getCritical(HeroBag.idAt(si)), HeroBag.levelAt(si));
                rp += HeroBag.critBonus(HeroBag.attributeSlotAt(si));
            } else if (equipment[slot] != null) {
                rp += applyCompound(ItemData.getCritical(equipment[slot][0]), equipment[slot][1]);
                rp += HeroBag.critBonus(equipment[slot][5]);
            }
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; e++) {
                rp += effects[e][5];
            }
        }
        if (rp > 100) {
            rp = 100;
        }
        return rp;
    }

    public static final int getEvasion(int role) {
        return calcEvasion(role, -1);
    }

    /**
     * Built from the base, bonuses[5], item luck values, HeroBag.luckBonus and effect column 6,
     * then capped at 999.
     */
    public static final int calcEvasion(int role, int si) {
        int ep = 0;
        ep += calcEvasionBase(role);
        ep += bonuses[5];
        for (int slot = 0; slot < equipment.length; slot++) {
            if (si == -1) {
                if (equipment[slot] != null) {
                    ep += applyCompound(ItemData.getLuck(equipment[slot][0]), equipment[slot][1]);
                    ep += HeroBag.luckBonus(equipment[slot][5]);
                }
            } else if (ItemData.getSlotPosition(HeroBag.idAt(si)) == slot) {
                ep += applyCompound(ItemData.getLuck(HeroBag.idAt(si)), HeroBag.levelAt(si));
                ep += HeroBag.luckBonus(HeroBag.attributeSlotAt(si));
            } else if (equipment[slot] != null) {
                ep += applyCompound(ItemData.getLuck(equipment[slot][0]), equipment[slot][1]);
                ep += HeroBag.luckBonus(equipment[slot][5]);
            }
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; e++) {
                ep += effects[e][6];
            }
        }
        if (ep > 999) {
            ep = 999;
        }
        return ep;
    }
}
