package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BattleData;
import unnamed.GfxUtil;
import unnamed.GraphicsUtil;
import unnamed.HeroBag;
import unnamed.ItemData;
import unnamed.MenuAssets;
import unnamed.PanelRenderer;
import unnamed.TextPager;
import unnamed.TouchControls;

public final class MainScreen extends GameState {
   public static boolean[] stateFlags;
   public static int screenWidth;
   public static int screenHeight;
   public static DialogRenderer dialog;
   static int stateTimer;
   public static int menuIndex;
   public static boolean menuOpen;
   static int menuStep;
   static boolean redrawPending;
   static boolean blinkOn;
   public static int menuSelection2;
   public static int panelWidth;
   public static int panelHeight;
   private static int menuVOff;
   public static boolean stateChanged;
   private static int[] bagItems;
   private static int cursorColumn;
   private static int cursorRow;
   private static int scrollRow;
   private static int selectedSlot;
   private static int exitStep;
   private static int exitFrame;
   private static int bounceOffset;
   private static boolean bounceUp;
   private static int tipScrollY;
   private static int tipWidth;
   private static int tipHeight;
   private static boolean tipMeasured;
   private static int popupFrame;
   private static int popupTimer;
   private static int cursorFrame;
   public static Image[] menuIcons;
   public static Image[] buttonImages;

   private static void drawEquipMenu() {
      int areaWidth;
      int areaHeight;
      if(screenWidth > 176 && screenHeight > 208) {
         areaWidth = 176;
         areaHeight = 208;
      } else {
         areaWidth = screenWidth;
         areaHeight = screenHeight;
      }

      int left = screenWidth - areaWidth >> 1;
      int top = 25 + (screenHeight - areaHeight) >> 1;
      boolean animating = false;
      // the panel grows step by step until it fills the area
      if(panelHeight < areaHeight) {
         if((panelHeight += 60) > areaHeight) {
            panelHeight = areaHeight;
         }

         animating = true;
      }

      if(panelWidth < areaWidth) {
         if((panelWidth += 50) > areaWidth) {
            panelWidth = areaWidth;
         }

         animating = true;
      }

      PanelRenderer.drawPanel(GameState.graphics, MenuAssets.menuImages[0], left, top, panelWidth, panelHeight - 20);
      if(animating) {
         return;
      }

      if(bagItems == null) {
         bagItems = HeroBag.filterIndices(HeroBag.findIndices(14, selectedSlot), 0, 2);
      }

      int rowCount;
      if(bagItems == null) {
         rowCount = 0;
      } else {
         rowCount = bagItems.length / 6 + (bagItems.length % 6 == 0 ? 0 : 1);
      }

      if(scrollRow >= rowCount - 3) {
         scrollRow = rowCount - 3;
      }

      if(scrollRow < 0) {
         scrollRow = 0;
      }

      int scrollPos = cursorRow + scrollRow;
      int selectedIndex = cursorRow * 6 + cursorColumn + scrollRow * 6;
      PanelRenderer.drawPanel(GameState.graphics, MenuAssets.menuImages[4], left + 13 - 5, top + 20 - 5 - 10, 160, 78);

      for(int col = 0; col < 6; ++col) {
         for(int row = 0; row < 3; ++row) {
            GameState.graphics.setClip(left + 13 + 5 + col * 22, top + 23 + row * 21 - 10, MenuAssets.menuImages[3].getWidth(), MenuAssets.menuImages[3].getHeight());
            GameState.graphics.setColor(8481940);
            GameState.graphics.fillRect(left + 13 + 5 + col * 22, top + 23 + row * 21 - 10, MenuAssets.menuImages[3].getWidth(), MenuAssets.menuImages[3].getHeight());
            GfxUtil.drawImage(GameState.graphics, MenuAssets.menuImages[3], left + 13 + 5 + col * 22, top + 23 + row * 21 - 10);
         }
      }

      if(bagItems != null) {
         int shown = 0;

         for(int index = 0; index < bagItems.length; ++index) {
            if(index >= scrollRow * 6) {
               int col = shown % 6;
               int row = shown / 6;
               int iconIndex = ItemData.getSetId(HeroBag.idAt(bagItems[index]));
               int color = ItemData.getColor(HeroBag.rankAt(bagItems[index]));
               GameState.graphics.setColor(color);
               GameState.graphics.fillRect(left + 13 + 5 + col * 22, top + 23 + row * 21 - 10, MenuAssets.menuImages[3].getWidth(), MenuAssets.menuImages[3].getHeight());
               GfxUtil.drawImage(GameState.graphics, MenuAssets.menuImages[3], left + 13 + 5 + col * 22, top + 23 + row * 21 - 10);
               GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[10], left + 13 + 5 + col * 22 + 2, top + 23 + row * 21 + 2 - 10, 16, 16, iconIndex % 10 << 4, iconIndex / 10 << 4);
               if(HeroBag.countAt(bagItems[index]) > 1) {
                  GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], HeroBag.countAt(bagItems[index]), left + 13 + 5 + col * 22 + 3 + 17, top + 23 + row * 21 + 3 + 8 - 10, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 1);
               }

               if(++shown >= 18) {
                  break;
               }
            }
         }
      }

      drawScrollBar(GameState.graphics, left + 13 + 5 + 132 + 5, top + 23 - 10, 63, rowCount, 3, cursorRow, scrollPos);
      GfxUtil.drawImage(GameState.graphics, MenuAssets.menuImages[8], screenWidth - MenuAssets.menuImages[8].getWidth() >> 1, top - 20 + 5);
      GfxUtil.drawImage(GameState.graphics, menuIcons[4], (screenWidth - MenuAssets.menuImages[8].getWidth() >> 1) - menuIcons[4].getWidth() + 2, top - 20 + 5);
      GfxUtil.drawImage(GameState.graphics, menuIcons[4], (screenWidth - MenuAssets.menuImages[8].getWidth() >> 1) + MenuAssets.menuImages[8].getWidth() - 2, top - 20 + 5, 1);
      GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[1], screenWidth - MenuAssets.menuImages[1].getWidth() >> 1, top + 5 - 18 + (MenuAssets.menuImages[8].getHeight() - MenuAssets.menuImages[1].getHeight() / 6 >> 1), MenuAssets.menuImages[1].getWidth(), MenuAssets.menuImages[1].getHeight() / 8, 0, 0);
      GameState.graphics.setClip(left, top, areaWidth, areaHeight);
      PanelRenderer.drawPanel(GameState.graphics, MenuAssets.menuImages[6], left + 13 - 5, top + 114 - 5 - 20, 160, 85);
      GameState.graphics.setColor(11314044);
      GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[2], left + 16, top + 114 + 2 - 20, 22, 11, 0, 11);
      GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getDefense(0), left + 16 + 22 + 2, top + 114 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[2], left + 16 + 70, top + 114 + 2 - 20, 22, 11, 22, 11);
      GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getSpeed(0), left + 16 + 70 + 22 + 2, top + 114 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[2], left + 16, top + 114 + 14 + 2 - 20, 22, 11, 0, 22);
      GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getEvasion(0), left + 16 + 22 + 2, top + 114 + 14 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[2], left + 16 + 70, top + 114 + 14 + 2 - 20, 22, 11, 22, 22);
      GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getCritRate(0), left + 16 + 70 + 22 + 2, top + 114 + 14 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[2], left + 16, top + 114 + 28 + 2 - 20, 22, 11, 0, 33);
      GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getMaxHp(0), left + 16 + 22 + 2, top + 114 + 28 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[2], left + 16, top + 114 + 42 + 2 - 20, 22, 11, 22, 33);
      GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getAtk(0), left + 16 + 22 + 2, top + 114 + 42 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[2], left + 16, top + 114 + 56 + 2 - 20, 44, 11, 0, 44);
      GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getTotalPower(), left + 16 + 44 + 2, top + 114 + 56 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);

      for(int slot = 0; slot < BattleData.getEquipSlotCount(); ++slot) {
         int iconIndex = ItemData.getSetId(BattleData.getEquipId(slot));
         GameState.graphics.setColor(8481940);
         GameState.graphics.fillRect(left + 32 + slot * 30 + 2, top + 90 + 2 - 15, MenuAssets.menuImages[5].getHeight() - 4, MenuAssets.menuImages[5].getHeight() - 4);
         if(BattleData.hasEquip(slot)) {
            int color = ItemData.getColor(BattleData.getEquipCharges(slot));
            GameState.graphics.setColor(color);
            GameState.graphics.fillRect(left + 32 + slot * 30 + 2, top + 90 + 2 - 15, MenuAssets.menuImages[5].getHeight() - 4, MenuAssets.menuImages[5].getHeight() - 4);
         }

         GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[5], left + 32 + slot * 30, top + 90 - 15, 24, 22, slot * 24, 0);
         GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[10], left + 32 + slot * 30 + 3 + 1, top + 90 + 3 - 15, 16, 16, iconIndex % 10 << 4, iconIndex / 10 << 4);
      }

      GfxUtil.drawImage(GameState.graphics, buttonImages[0], left - 5, top + panelHeight - buttonImages[0].getHeight() - 20, 1);
      GfxUtil.fillBar(GameState.graphics, left - 5 + buttonImages[0].getWidth(), top + panelHeight - buttonImages[0].getHeight() + 2 - 20, 80, 19, 484796);
      GfxUtil.fillBar(GameState.graphics, left - 5 + buttonImages[0].getWidth() + 1, top + panelHeight - buttonImages[0].getHeight() + 2 + 2 - 20, 78, 9, 8959156);
      GfxUtil.fillBar(GameState.graphics, left - 5 + buttonImages[0].getWidth() + 1, top + panelHeight - buttonImages[0].getHeight() + 2 + 2 + 9 - 20, 78, 6, 9077924);
      GfxUtil.drawImage(GameState.graphics, buttonImages[0], left - 5 + buttonImages[0].getWidth() + 80, top + panelHeight - buttonImages[0].getHeight() - 20);
      TextPager.drawText(GameState.graphics, "确定", left - 5 + (buttonImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), top + panelHeight - buttonImages[0].getHeight() + (buttonImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
      TextPager.drawText(GameState.graphics, "返回", left - 5 + buttonImages[0].getWidth() + 80 + (buttonImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), top + panelHeight - buttonImages[0].getHeight() + (buttonImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
      String goldText = new StringBuffer("金币:").append(HeroBag.getCount()).toString();
      TextPager.drawText(GameState.graphics, goldText, left - 5 + buttonImages[0].getWidth() + 40, top + panelHeight - buttonImages[0].getHeight() + 2 - 20, 16777165, 0, 17);
      // cursor bounce between 0 and 3
      if(bounceUp) {
         if(++bounceOffset > 2) {
            bounceUp = false;
         }
      } else if(--bounceOffset <= 0) {
         bounceUp = true;
      }

      int thumbStep = 61 / (rowCount - 3 <= 0 ? 1 : rowCount - 3 + 1) >= 1 ? 61 / (rowCount - 3 <= 0 ? 1 : rowCount - 3 + 1) : 1;
      int thumbOffset = scrollPos - cursorRow <= 0 ? 0 : scrollPos - cursorRow;
      switch(menuVOff) {
      case 0:
         if(++cursorFrame >= 8) {
            cursorFrame = 0;
         }

         if(cursorFrame / 2 == 0) {
            GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[13], left + 32 + selectedSlot * 30, top + 95 - 20, 0, 0, 12, 12, 0, 0);
         } else if(cursorFrame / 2 == 1) {
            GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[13], left + 32 + selectedSlot * 30 + MenuAssets.menuImages[5].getWidth() / 4, top + 95 - 20, 0, 0, 12, 12, 1, 24);
         } else if(cursorFrame / 2 == 2) {
            GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[13], left + 32 + selectedSlot * 30 + MenuAssets.menuImages[5].getWidth() / 4, top + 95 + MenuAssets.menuImages[5].getHeight() - 20, 0, 0, 12, 12, 3, 40);
         } else {
            GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[13], left + 32 + selectedSlot * 30, top + 95 + MenuAssets.menuImages[5].getHeight() - 20, 0, 0, 12, 12, 2, 36);
         }

         GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[7], left + 32 + selectedSlot * 30 + 15 + bounceOffset, top + 95 + 15 + bounceOffset - 20, 12, 12, 0, 8);
         if(TouchControls.isPendingAt(left + 32 + 2, top + 90 + 2 - 15, 13, thumbStep * thumbOffset)) {
            if(--scrollRow < 0) {
               scrollRow = 0;
            }
         } else if(TouchControls.isPendingAt(left + 32 + 2, top + 90 + 2 - 15 + (thumbStep * thumbOffset + thumbStep), 13, 63 - (thumbStep * thumbOffset + thumbStep))) {
            if(++scrollRow >= rowCount - 3) {
               scrollRow = rowCount - 3;
            }

            if(scrollRow < 0) {
               scrollRow = 0;
            }
         }

         for(int col = 0; col < 6; ++col) {
            for(int row = 0; row < 3; ++row) {
               if(TouchControls.isPendingAt(left + 13 + 5 + col * 22, top + 23 + row * 21 - 10, MenuAssets.menuImages[4].getWidth(), MenuAssets.menuImages[4].getHeight())) {
                  cursorColumn = col;
                  cursorRow = row;
                  menuVOff = 1;
                  bagItems = null;
               }
            }
         }

         for(int slot = 0; slot < BattleData.getEquipSlotCount(); ++slot) {
            if(TouchControls.isPendingAt(left + 32 + slot * 30 + 2, top + 90 + 2 - 15, MenuAssets.menuImages[5].getHeight() - 4, MenuAssets.menuImages[5].getHeight() - 4)) {
               if(selectedSlot != slot) {
                  menuVOff = 0;
                  selectedSlot = slot;
                  bagItems = null;
                  TextPager.setEnabled(false);
               } else {
                  menuVOff = 2;
               }
            }
         }

         if(isKeyHeld(4112)) {
            bagItems = null;
            if(--selectedSlot < 0) {
               selectedSlot = BattleData.getEquipSlotCount() - 1;
            }

            TextPager.setEnabled(false);
            return;
         }

         if(isKeyHeld(8256)) {
            bagItems = null;
            if(++selectedSlot >= BattleData.getEquipSlotCount()) {
               selectedSlot = 0;
            }

            TextPager.setEnabled(false);
            return;
         }

         if(isKeyHeld(1028)) {
            menuVOff = 1;
            cursorRow = 2;
            bagItems = null;
            return;
         }

         if(isKeyHeld(65536)) {
            bagItems = null;
            exitFrame = 0;
            exitStep = 0;
            resetMenu();
            GameState.screenState = 7;
            stateChanged = true;
            return;
         }

         if(!isKeyHeld(16416) && !isKeyHeld(32768)) {
            break;
         }

         menuVOff = 2;
         return;
      case 1:
         drawSparkBorder(GameState.graphics, left + 13 + 5 + cursorColumn * 22 + 1, top + 23 + cursorRow * 21 + 1 - 11, 17, 17, 1, 16514816);
         GfxUtil.drawRegion(GameState.graphics, MenuAssets.menuImages[7], left + 13 + 5 + cursorColumn * 22 + 12 + bounceOffset, top + 23 + cursorRow * 21 + 12 + bounceOffset - 11, 12, 8, 0, 0);
         if(bagItems != null && selectedIndex < bagItems.length) {
            // compare current stats with the stats after equipping the selected item
            int defenseCmp;
            drawIconFrame(MenuAssets.menuImages[9], defenseCmp = compareValue(BattleData.getDefense(0), BattleData.getExp(0, bagItems[selectedIndex])), left + 16 + 22 + 2 + digitCount(BattleData.getDefense(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1, top + 114 + 3 + 2 + (defenseCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getExp(0, bagItems[selectedIndex]), left + 16 + 22 + 2 + digitCount(BattleData.getDefense(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
            int speedCmp;
            drawIconFrame(MenuAssets.menuImages[9], speedCmp = compareValue(BattleData.getSpeed(0), BattleData.getSpeed(0, bagItems[selectedIndex])), left + 16 + 70 + 22 + 2 + digitCount(BattleData.getSpeed(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1, top + 114 + 3 + 2 + (speedCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getSpeed(0, bagItems[selectedIndex]), left + 16 + 70 + 22 + 2 + digitCount(BattleData.getSpeed(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
            int evasionCmp;
            drawIconFrame(MenuAssets.menuImages[9], evasionCmp = compareValue(BattleData.getEvasion(0), BattleData.getEvasion(0, bagItems[selectedIndex])), left + 16 + 22 + 2 + digitCount(BattleData.getEvasion(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1, top + 114 + 14 + 3 + 2 + (evasionCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getEvasion(0, bagItems[selectedIndex]), left + 16 + 22 + 2 + digitCount(BattleData.getEvasion(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 14 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
            int critCmp;
            drawIconFrame(MenuAssets.menuImages[9], critCmp = compareValue(BattleData.getCritRate(0), BattleData.getCritRate(0, bagItems[selectedIndex])), left + 16 + 70 + 22 + 2 + digitCount(BattleData.getCritRate(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1, top + 114 + 14 + 3 + 2 + (critCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getCritRate(0, bagItems[selectedIndex]), left + 16 + 70 + 22 + 2 + digitCount(BattleData.getCritRate(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 14 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
            int hpCmp;
            drawIconFrame(MenuAssets.menuImages[9], hpCmp = compareValue(BattleData.getMaxHp(0), BattleData.getMaxHp(0, bagItems[selectedIndex])), left + 16 + 22 + 2 + digitCount(BattleData.getMaxHp(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1, top + 114 + 28 + 3 + 2 + (hpCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getMaxHp(0, bagItems[selectedIndex]), left + 16 + 22 + 2 + digitCount(BattleData.getMaxHp(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 28 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
            int atkCmp;
            drawIconFrame(MenuAssets.menuImages[9], atkCmp = compareValue(BattleData.getAtk(0), BattleData.getAtk(0, bagItems[selectedIndex])), left + 16 + 22 + 2 + digitCount(BattleData.getAtk(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1, top + 114 + 42 + 3 + 2 + (atkCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getAtk(0, bagItems[selectedIndex]), left + 16 + 22 + 2 + digitCount(BattleData.getAtk(0)) * MenuAssets.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 42 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
            int powerCmp;
            drawIconFrame(MenuAssets.menuImages[9], powerCmp = compareValue(BattleData.getTotalPower(), BattleData.getPowerWithBonus(bagItems[selectedIndex])), left + 16 + 44 + 2 + digitCount(BattleData.getTotalPower()) * MenuAssets.menuImages[16].getWidth() / 11 + 1, top + 114 + 56 + 3 + 2 + (powerCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, MenuAssets.menuImages[16], BattleData.getPowerWithBonus(bagItems[selectedIndex]), left + 16 + 44 + 2 + digitCount(BattleData.getTotalPower()) * MenuAssets.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 56 + 3 + 2 - 20, MenuAssets.menuImages[16].getWidth() / 11, MenuAssets.menuImages[16].getHeight(), 0);
         }

         if(TouchControls.isPendingAt(left + 13 + 5 + 132 + 5 - 5, top + 23, 13, thumbStep * thumbOffset)) {
            if(--scrollRow < 0) {
               scrollRow = 0;
            }
         } else if(TouchControls.isPendingAt(left + 13 + 5 + 132 + 5 - 5, top + 23 + (thumbStep * thumbOffset + thumbStep), 13, 63 - (thumbStep * thumbOffset + thumbStep))) {
            if(++scrollRow >= rowCount - 3) {
               scrollRow = rowCount - 3;
            }

            if(scrollRow < 0) {
               scrollRow = 0;
            }
         }

         if(TouchControls.isPendingAt(left + 13 + 5 + 132 + 5, top + 23, 8, 31)) {
            if(--scrollRow < 0) {
               scrollRow = 0;
            }
         } else if(TouchControls.isPendingAt(left + 13 + 5 + 132 + 5, top + 23 + 31, 8, 31)) {
            if(++scrollRow >= rowCount - 3) {
               scrollRow = rowCount - 3;
            }

            if(scrollRow < 0) {
               scrollRow = 0;
            }
         }

         for(int slot = 0; slot < BattleData.getEquipSlotCount(); ++slot) {
            if(TouchControls.isPendingAt(left + 32 + slot * 30 + 2, top + 90 + 2 - 15, MenuAssets.menuImages[5].getHeight() - 4, MenuAssets.menuImages[5].getHeight() - 4)) {
               menuVOff = 0;
               selectedSlot = slot;
               bagItems = null;
               TextPager.setEnabled(false);
               cursorColumn = 0;
               cursorRow = 0;
               scrollRow = 0;
            }
         }

         for(int col = 0; col < 6; ++col) {
            for(int row = 0; row < 3; ++row) {
               if(TouchControls.isPendingAt(left + 13 + 5 + col * 22, top + 23 + row * 21 - 10, MenuAssets.menuImages[4].getWidth(), MenuAssets.menuImages[4].getHeight())) {
                  if(cursorColumn == col && cursorRow == row) {
                     if(bagItems != null && selectedIndex < bagItems.length && HeroBag.idAt(bagItems[selectedIndex]) != -1) {
                        menuVOff = 3;
                     }
                  } else {
                     cursorColumn = col;
                     cursorRow = row;
                     menuVOff = 1;
                     bagItems = null;
                  }
               }
            }
         }

         if(isKeyHeld(1028)) {
            if(--cursorRow < 0) {
               cursorRow = 0;
               if(--scrollRow < 0) {
                  scrollRow = 0;
               }
            }

            TextPager.setEnabled(false);
            return;
         }

         if(isKeyHeld(2304)) {
            if(++cursorRow >= 3) {
               cursorRow = 2;
               if(++scrollRow >= rowCount - 3) {
                  scrollRow = rowCount - 3;
                  TextPager.setEnabled(false);
                  menuVOff = 0;
               } else if(scrollRow < 0) {
                  scrollRow = 0;
               }
            }

            TextPager.setEnabled(false);
            return;
         }

         if(isKeyHeld(4112)) {
            if(--cursorColumn < 0) {
               cursorColumn = 5;
            }

            TextPager.setEnabled(false);
            return;
         }

         if(isKeyHeld(8256)) {
            if(++cursorColumn >= 6) {
               cursorColumn = 0;
            }

            TextPager.setEnabled(false);
            return;
         }

         if(isKeyHeld(65536)) {
            TextPager.setEnabled(false);
            menuVOff = 0;
            return;
         }

         if(!isKeyHeld(16416) && !isKeyHeld(32768) || bagItems == null || selectedIndex >= bagItems.length || HeroBag.idAt(bagItems[selectedIndex]) == -1) {
            break;
         }

         menuVOff = 3;
         return;
      case 2: {
         int[] options;
         if(BattleData.hasEquip(selectedSlot)) {
            options = new int[3];
            options[1] = 1;
            options[2] = 3;
         } else {
            options = new int[1];
         }

         int choice = drawListMenu(MenuAssets.menuImages[15], MenuAssets.menuImages[14], MenuAssets.menuImages[11], 6, options, left + 32 + selectedSlot * 30 + 15, top + 90 + 20 - 20);
         if(choice == 0) {
            menuVOff = 1;
            bagItems = null;
            return;
         }

         if(choice == 1) {
            BattleData.unequipSlot(selectedSlot);
            menuVOff = 0;
            bagItems = null;
            return;
         }

         if(choice == 2) {
            menuVOff = 7;
            bagItems = null;
            return;
         }

         if(isKeyHeld(65536)) {
            TextPager.setEnabled(false);
            popupFrame = 0;
            popupTimer = 0;
            cursorColumn = 0;
            cursorRow = 0;
            scrollRow = 0;
            menuVOff = 0;
            bagItems = null;
            return;
         }
         break;
      }
      case 3: {
         int[] options = new int[3];
         options[1] = 2;
         options[2] = 3;
         int choice = drawListMenu(MenuAssets.menuImages[15], MenuAssets.menuImages[14], MenuAssets.menuImages[11], 6, options, left + 13 + 5 + cursorColumn * 22 + 12, top + 23 + cursorRow * 21 + 12 - 20);
         if(choice == 0) {
            if(HeroBag.useItem(bagItems[selectedIndex]) == 0) {
               menuVOff = 1;
               bagItems = null;
               return;
            }

            menuVOff = 6;
            return;
         }

         if(choice == 1) {
            menuVOff = 5;
            return;
         }

         if(choice == 2) {
            menuVOff = 4;
            return;
         }

         if(isKeyHeld(65536)) {
            popupFrame = 0;
            popupTimer = 0;
            menuVOff = 1;
            return;
         }
         break;
      }
      case 4: {
         int tipX = left + 13 + 5 + cursorColumn * 22 + 12;
         int tipY = top + 23 + cursorRow * 21 + 12;
         if(drawTipBox(GameState.graphics, bagItems[selectedIndex], tipX, tipY, 8, 8)) {
            popupFrame = 0;
            popupTimer = 0;
            menuVOff = 1;
            TextPager.setEnabled(false);
            return;
         }
         break;
      }
      case 5: {
         switch(dialog.showConfirm(new StringBuffer("出售可获得").append(ItemData.getSellPrice(HeroBag.idAt(bagItems[selectedIndex]))).append("个金币").toString(), "是", "否")) {
         case 1:
            HeroBag.discard(bagItems[selectedIndex], 1);
            bagItems = null;
            TextPager.setEnabled(true);
            menuVOff = 1;
            return;
         case 2:
            menuVOff = 1;
            TextPager.setEnabled(true);
            break;
         default:
            break;
         }

         return;
      }
      case 6:
         GfxUtil.drawBox(GameState.graphics, left + areaWidth / 2 - 50, top + areaHeight / 2 - 20 - 20, 100, 40, 1778207, 14416364);
         GameState.graphics.setClip(left + areaWidth / 2 - 50, top + areaHeight / 2 - 30, 100, 60);
         GameState.graphics.setColor(0);
         GraphicsUtil.drawString(GameState.graphics, "等级不足", left + areaWidth / 2 + 2 + 1, top + areaHeight / 2 - GraphicsUtil.baseHeight() / 2 + 1 - 20, 17);
         GameState.graphics.setColor(16711680);
         GraphicsUtil.drawString(GameState.graphics, "等级不足", left + areaWidth / 2 + 2, top + areaHeight / 2 - GraphicsUtil.baseHeight() / 2 - 20, 17);
         if(TouchControls.isPendingAt(0, 0, screenWidth, screenHeight)) {
            menuVOff = 1;
            if(SaveManager.soundOn) {
               GameManager.setStage(3);
            }
         }

         if(isKeyHeld(81952)) {
            menuVOff = 1;
            if(SaveManager.soundOn) {
               GameManager.setStage(3);
               return;
            }
         }
         break;
      case 7: {
         int tipX = left + 13 + 5 + cursorColumn * 22 + 12;
         int tipY = top + 23 + cursorRow * 21 + 12;
         int slot = selectedSlot;
         Graphics graphics = GameState.graphics;
         if(!tipMeasured) {
            // draw once with an empty clip to measure the description
            graphics.setClip(0, 0, 0, 0);
            int[] size = TextPager.drawWrapped(graphics, ItemData.describe(BattleData.getEquipId(slot), 1, true, true, BattleData.getEquipLevel(slot), BattleData.getEquipCharges(slot), -1, true), 16777215, tipX + 5, tipY + 5 - tipScrollY, screenWidth / 2 - 12, -1);
            tipMeasured = true;
            tipWidth = size[0] + 12;
            tipHeight = size[1] + 12;
            if(tipWidth > screenWidth / 2) {
               tipWidth = screenWidth / 2 - 8;
            }

            if(tipHeight > screenHeight / 2) {
               tipHeight = screenHeight / 2 - 8;
            }
         }

         int corner = 0;
         if(tipX + tipWidth > screenWidth) {
            tipX -= tipWidth + 8;
            corner++;
         }

         if(tipY + tipHeight > screenHeight) {
            tipY -= tipHeight + 8;
            corner += 2;
         }

         if(drawPopupFrame(graphics, 0, tipX, tipY, tipWidth, tipHeight, corner)) {
            popupFrame = 0;
            popupTimer = 0;
            menuVOff = 2;
            TextPager.setEnabled(false);
         }
         break;
      }
      default:
         break;
      }
   }
}
