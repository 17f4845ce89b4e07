package main;

import javax.microedition.lcdui.Image;
import unnamed.GraphicsUtil;
import unnamed.TextPager;
import unnamed.MapData;
import unnamed.PanelRenderer;
import unnamed.TouchControls;
import unnamed.TileMap;
import unnamed.GfxUtil;
import unnamed.BattleData;
import unnamed.ShopMenu;

public final class MainScreen extends GameState {
   public static int screenWidth;
   public static int screenHeight;
   public static SpriteManager cache;
   public static DialogRenderer dialog;
   static int frameCount2;
   private int[] particles = null;
   private static int dialogState;
   static int bossFlag;
   static int shotCount;
   static int hitCount;
   static int missCount;
   static boolean active3;
   private static Image[] backgroundImages;
   private static int frameRate;
   private static boolean levelDone;
   private static boolean hasTooltips;
   private static String[] labels;
   private static int[][] levelGrid;
   private static int elementCursor;
   private static int popupX;
   private static int popupY;
   private static int popupOffset;
   private static int flashTimer;
   private static int popupHeight;
   private static int textX;
   private static int damageDone;
   private static int chainCount;
   public static int[][] dialogTable;
   static boolean actionLocked;
   private static String[] dialogMessages;
   private static int[] columnX;
   private static int maxX;
   public static int menuSelection2;
   public static int panelWidth;
   public static int panelHeight;
   private static int lastSpawnTick;
   public static boolean exitRequested2;
   private static int groundY;
   public static int cursorPos;
   private static int selectedCol;
   private static int selectedRow;
   private static int scrollOffset;
   public static FloatTextEffects dataPanel;
   public static boolean paidUnlock;
   public static boolean dialogShown;
   public static String confirmText;
   public static int dialogResult;
   public static Image[] icons;
   static boolean busy;
   static int bestLevel;
   public static int selectedIndex;

   // Scrolling ticker bar: opens, scrolls each label across the screen, then closes.
   private static void updatePopup(int slot, int top) {
      if (!hasTooltips) {
         return;
      } else {
         if (popupOffset != 0 || flashTimer != top) {
            levelDone = false;
         }

         int barHeight = GraphicsUtil.baseHeight() + 8;
         int width = screenWidth;
         popupY = flashTimer + (barHeight - popupHeight) / 2;
         popupX = popupOffset;
         if (levelDone) {
            if (labels == null) {
               textX = 0;
               elementCursor = 0;
               levelDone = false;
            } else if (popupHeight < barHeight) {
               if ((popupHeight += 4) > barHeight) {
                  popupHeight = barHeight;
               }
            } else {
               if (elementCursor > labels.length - 1) {
                  elementCursor = labels.length - 1;
               }

               if (damageDone == 0) {
                  if ((textX += 20) > width - 25) {
                     textX = width - 25;
                     damageDone = 1;
                  }
               } else if (damageDone == 1) {
                  if (++chainCount > 20) {
                     chainCount = 0;
                     damageDone = 2;
                  }
               } else {
                  textX += levelGrid[elementCursor][1];
               }

               if (textX > width + GraphicsUtil.measureText(labels[elementCursor])) {
                  if (levelGrid != null) {
                     if (elementCursor > levelGrid.length - 1) {
                        elementCursor = levelGrid.length - 1;
                     }

                     if (levelGrid[elementCursor][0] == -1) {
                        ++elementCursor;
                        damageDone = 0;
                     } else if (levelGrid[elementCursor][0] == 0) {
                        removeTooltip(elementCursor);
                     } else if (levelGrid[elementCursor][0] > 0) {
                        --levelGrid[elementCursor][0];
                        ++elementCursor;
                        damageDone = 0;
                     }
                  }

                  textX = 0;
                  if (labels == null || elementCursor >= labels.length) {
                     elementCursor = 0;
                  }

                  levelDone = false;
               }
            }
         } else if (popupHeight > 0) {
            if (labels != null) {
               popupOffset = 0;
               flashTimer = top;
               if (labels != null) {
                  levelDone = true;
                  textX = 0;
               }
            } else if ((popupHeight -= 4) < 0) {
               popupHeight = 0;
               hasTooltips = false;
            }
         } else {
            popupOffset = 0;
            flashTimer = top;
            if (labels != null) {
               levelDone = true;
               textX = 0;
            }
         }

         GameState.graphics.setClip(popupX, popupY, width, popupHeight);
         GameState.graphics.setColor(40191);
         GameState.graphics.fillRect(popupX, popupY, width, popupHeight);
         GameState.graphics.setColor(0);
         GameState.graphics.fillRect(popupX, popupY + 1, width, popupHeight - 2);
         GameState.graphics.setColor(16777215);
         if (labels != null) {
            GraphicsUtil.drawText(GameState.graphics, labels[elementCursor], popupOffset + width - textX, flashTimer + 4, 20);
         }

      }
   }

   // Queues a tile change {map id, tile index, value}, applied when that map is shown.
   public static void addEffect(int mapId, int tileIndex, int tileValue) {
      if (dialogTable == null) {
         dialogTable = new int[1][3];
         dialogTable[0][0] = mapId;
         dialogTable[0][1] = tileIndex;
         dialogTable[0][2] = tileValue;
      } else {
         int[][] grown = new int[dialogTable.length + 1][];

         for (int row = 0; row < dialogTable.length; ++row) {
            grown[row] = new int[dialogTable[row].length];

            for (int col = 0; col < dialogTable[row].length; ++col) {
               grown[row][col] = dialogTable[row][col];
            }
         }

         grown[dialogTable.length] = new int[3];
         grown[dialogTable.length][0] = mapId;
         grown[dialogTable.length][1] = tileIndex;
         grown[dialogTable.length][2] = tileValue;
         dialogTable = null;
         dialogTable = grown;
      }
   }

   private static void removeEffect(int index) {
      if (dialogTable == null) {
         return;
      } else if (index >= dialogTable.length) {
         return;
      } else if (dialogTable.length == 1) {
         dialogTable = null;
      } else {
         int[][] shrunk = new int[dialogTable.length - 1][];

         int row;
         for (row = 0; row < index; ++row) {
            shrunk[row] = new int[dialogTable[row].length];

            for (int col = 0; col < dialogTable[row].length; ++col) {
               shrunk[row][col] = dialogTable[row][col];
            }
         }

         for (row = index; row < shrunk.length; ++row) {
            shrunk[row] = new int[dialogTable[row + 1].length];

            for (int col = 0; col < dialogTable[row].length; ++col) {
               shrunk[row][col] = dialogTable[row + 1][col];
            }
         }

         dialogTable = shrunk;
      }
   }

   private void render() {
      active3 = false;
      BattleData.tickEffects();
      ScriptController.runScriptCommands();
      TileMap.drawView(GameState.rowCount, GameState.colCount, GameState.graphics);
      dialog.tickFlash();
      if (dialogTable != null) {
         for (int i = 0; i < dialogTable.length; ++i) {
            if (dialogTable[i][0] == GameState.lives || dialogTable[i][0] < 100 && GameState.lives < 100) {
               MapData.updateDoorFlag(GameState.lives, dialogTable[i][1], (short)dialogTable[i][2]);
               GameState.mapItems[dialogTable[i][1] + ScriptController.startX].fixedValue = dialogTable[i][2] << 8;
            }
         }

         for (int i = 0; i < dialogTable.length; ++i) {
            if (GameState.lives < 100) {
               if (dialogTable[i][0] < 100) {
                  removeEffect(i);
                  if (dialogTable == null) {
                     break;
                  }

                  i = -1;
               }
            } else if (dialogTable[i][0] == GameState.lives) {
               removeEffect(i);
               if (dialogTable == null) {
                  break;
               }

               i = -1;
            }
         }
      }

      if (SaveManager.loaded) {
         int labelX = 475 - GameState.rowCount;
         int labelY = 43 - GameState.colCount;
         int labelWidth = 134;
         int labelHeight = 28;
         GameState.graphics.setClip(0, 0, screenWidth, screenHeight);
         GfxUtil.fillBox(GameState.graphics, labelX, labelY, labelWidth, labelHeight, 0);
         GfxUtil.fillBox(GameState.graphics, 2 + labelX, 2 + labelY, labelWidth - 4, labelHeight - 4, 15592398);
         TextPager.drawOutlinedText(GameState.graphics, "\u4ece\u8fd9\u91cc\u5f00\u59cb\uff01", 7 + labelX, 4 + labelY, 0, 16777215, 0);
      }

      cache.draw();
      GameState.graphics.setClip(0, 0, screenWidth, screenHeight);
      GameState.graphics.setColor(16777215);
      // Rain: 30 drops of 7 ints (state, x, y, dx, dy, dy step, landing y); state 2 is a splash ripple.
      if (this.particles == null) {
         this.particles = new int[210];
      }

      for (int drop = 0; drop < this.particles.length / 7; ++drop) {
         if (this.particles[drop * 7] == 1) {
            GameState.graphics.drawLine(this.particles[drop * 7 + 1] - 3, this.particles[drop * 7 + 2] - 16, this.particles[drop * 7 + 1], this.particles[drop * 7 + 2]);
            int[] particles = this.particles;
            particles[drop * 7 + 1] += this.particles[drop * 7 + 3];
            particles = this.particles;
            particles[drop * 7 + 2] += this.particles[drop * 7 + 4];
            particles = this.particles;
            particles[drop * 7 + 4] += this.particles[drop * 7 + 5];
            if (this.particles[drop * 7 + 2] >= this.particles[drop * 7 + 6]) {
               if (PanelRenderer.randomInt(5) == 0) {
                  this.particles[drop * 7] = 2;
                  particles = this.particles;
                  particles[drop * 7 + 1] += GameState.rowCount;
                  particles = this.particles;
                  particles[drop * 7 + 2] += GameState.colCount;
                  this.particles[drop * 7 + 3] = 4;
                  this.particles[drop * 7 + 4] = 2;
                  this.particles[drop * 7 + 5] = 0;
                  this.particles[drop * 7 + 6] = 0;
               } else {
                  this.particles[drop * 7] = 0;
               }
            }
         } else if (this.particles[drop * 7] == 2) {
            this.particles[drop * 7 + 5] += 2;
            GameState.graphics.drawArc(this.particles[drop * 7 + 1] - (this.particles[drop * 7 + 3] + this.particles[drop * 7 + 5]) / 2 - GameState.rowCount, this.particles[drop * 7 + 2] - (this.particles[drop * 7 + 3] + this.particles[drop * 7 + 5]) / 2 / 2 - GameState.colCount, this.particles[drop * 7 + 3] + this.particles[drop * 7 + 5], this.particles[drop * 7 + 4] + this.particles[drop * 7 + 5] / 2, 0, 360);
            if (this.particles[drop * 7 + 5] > 6) {
               this.particles[drop * 7] = 0;
            }
         } else {
            this.particles[drop * 7] = 1;
            this.particles[drop * 7 + 1] = PanelRenderer.randomUpTo(screenWidth);
            this.particles[drop * 7 + 2] = 0;
            this.particles[drop * 7 + 3] = PanelRenderer.randomInt(2) + 1;
            this.particles[drop * 7 + 4] = PanelRenderer.randomInt(3) + 5;
            this.particles[drop * 7 + 5] = PanelRenderer.randomInt(2) + 1;
            this.particles[drop * 7 + 6] = PanelRenderer.randomInt(screenHeight);
         }
      }

      drawMenuButtons();
      initHudSlots();
      drawPanel(6);
      drawWipe();
      if (GameState.showMenu) {
         drawDialog();
      } else if (actionLocked) {
         drawDialogs();
      } else if (dialogShown) {
         if ((dialogResult = dialog.drawConfirmDialog(confirmText, "\u662f", "\u5426")) != 0) {
            dialogShown = false;
         }

      } else {
         cache.updateCamera(true);
         int popupTop = screenHeight - 50;
         if (GameState.colCount >= SpriteManager.maxY) {
            popupTop = 25;
         }

         updatePopup(0, popupTop);
         int tipX = bossFlag - GameState.rowCount;
         int tipY = shotCount - GameState.colCount;
         int place = hitCount;
         int openState = missCount;
         if (active3) {
            boolean opened = false;
            String stateText = "\u672a\u5f00\u542f";
            if (openState == 1 || openState == 2) {
               stateText = "\u5df2\u5f00\u542f";
               opened = true;
            }

            String title = MapData.getPlaceNames()[place / 100][place % 100 - 1] + "(" + stateText + ")";
            String levelHint = "建议等级:" + MapData.getFrameTable()[place / 100 << 1] + "-" + MapData.getFrameTable()[(place / 100 << 1) + 1];
            int textWidth;
            if ((textWidth = GraphicsUtil.measureText(title)) < GraphicsUtil.measureText(levelHint)) {
               textWidth = GraphicsUtil.measureText(levelHint);
            }

            textWidth += 40;
            int boxHeight = 10 + (GraphicsUtil.lineHeight() << 1) + 10 + 20;
            int targetWidth = textWidth + 10;
            if (frameRate < targetWidth) {
               frameRate += 20;
               if (frameRate >= targetWidth) {
                  frameRate = targetWidth;
               }
            }

            int colorIndex;
            int[] hintColors = new int[]{10987431, 16777215, 65310, 16187136, 16711680};
            if (BattleData.level[0] > MapData.getFrameTable()[(place / 100 << 1) + 1] + 5) {
               colorIndex = 0;
            } else if (BattleData.level[0] > MapData.getFrameTable()[(place / 100 << 1) + 1]) {
               colorIndex = 1;
            } else if (BattleData.level[0] >= MapData.getFrameTable()[place / 100 << 1]) {
               colorIndex = 2;
            } else if (BattleData.level[0] > MapData.getFrameTable()[(place / 100 << 1) + 1] - 5 - 1) {
               colorIndex = 3;
            } else {
               colorIndex = 4;
            }

            if (tipY > 90) {
               tipY -= 90;
            } else {
               tipY += 20;
            }

            if (tipX < frameRate / 2) {
               tipX = frameRate / 2;
            } else if (tipX > screenWidth - frameRate / 2) {
               tipX = screenWidth - frameRate / 2;
            }

            GameState.graphics.setClip(0, 0, screenWidth, screenHeight);
            PanelRenderer.drawFramedPanel(GameState.graphics, backgroundImages[0], tipX - frameRate / 2, tipY, frameRate, boxHeight, 15588020, 4);
            GameState.graphics.setClip(tipX - frameRate / 2 + 8, tipY, frameRate - 16, boxHeight);
            TextPager.drawOutlinedTextAnchored(GameState.graphics, title, tipX, tipY + 10 + 10, opened ? 5299476 : 16713216, 0, 17);
            TextPager.drawOutlinedTextAnchored(GameState.graphics, levelHint, tipX, tipY + GraphicsUtil.lineHeight() + 10 + 10, hintColors[colorIndex], 0, 17);
         } else {
            frameRate = 30;
         }

         ScriptController.updateScripts();
         if (isKeyHeld(65536)) {
            exitRequested2 = true;
            frameRate = 30;
            return;
         }

         if (isKeyHeld(32768) && !exitRequested2) {
            switch(GameState.platform) {
            case 0:
               return;
            case 1:
            case 2:
            case 3:
            case 4:
               ShopFlow.setMenuOpen(true);
               break;
            default:
               break;
            }
         }
      }
   }

   private static void drawDialogs() {
      for(int i = 0; i < dialogMessages.length; ++i) {
         if (dialogMessages[i] != null) {
            int lineStep = GraphicsUtil.lineHeight() + 1;
            String text = dialogMessages[i];
            GraphicsUtil.createFont();
            int boxHeight = 30 + lineStep * (TextPager.wrapText(text, screenWidth - GraphicsUtil.glyphWidth()).length - 1);
            int boxWidth = screenWidth;
            int boxY = screenHeight - boxHeight >> 1;
            GfxUtil.drawGradientBox(GameState.graphics, screenWidth - boxWidth >> 1, boxY, boxWidth, boxHeight, 1778207, 14416364);
            GfxUtil.drawGradientBox(GameState.graphics, screenWidth - (boxWidth - 6) >> 1, boxY + 3, boxWidth - 6, boxHeight - 6, 14416364, 7581604);
            TextPager.drawPage(GameState.graphics, dialogMessages[i], 16777215, screenWidth - (boxWidth - 2 - GraphicsUtil.glyphWidth()) + 4 >> 1, boxY + 5 + (20 - GraphicsUtil.lineHeight() >> 1), boxWidth - GraphicsUtil.glyphWidth(), GraphicsUtil.lineHeight() * ((boxHeight - 6) / GraphicsUtil.lineHeight()));
            if (isKeyHeld(49184) || TouchControls.isTouchedIn(0, 0, screenWidth, screenHeight)) {
               if (!TextPager.allLinesShown()) {
                  TextPager.showAllLines();
               } else if (!TextPager.nextPage()) {
                  TextPager.resetPaging(false);
                  dialogMessages[i] = null;
                  if (GameState.paintDone && selectedIndex >= 0) {
                     GameState.levelMap[selectedIndex][7] = 99;
                     selectedIndex = -1;
                  }
               }
            }

            return;
         }
      }

      actionLocked = false;
   }

   public static void addDialog(String message) {
      for(int i = 0; i < dialogMessages.length; ++i) {
         if (dialogMessages[i] == null) {
            dialogMessages[i] = message;
            actionLocked = true;
            return;
         }
      }

   }

   private void updateMenu(int menuIndex) {
      int rowStep = ShopMenu.footerImages[2].getHeight() + 5;
      updateHud();

      int row;
      for(row = 0; row < 6; ++row) {
         PanelRenderer.drawBar(GameState.graphics, ShopMenu.footerImages[2], maxX, screenHeight - 21 + 8 - 20 + 15 + (row - 6) * rowStep, 83);
         if (menuSelection2 == row) {
            PanelRenderer.drawBar(GameState.graphics, ShopMenu.footerImages[1], maxX, screenHeight - 21 + 8 - 20 + 15 + (menuSelection2 - 6) * rowStep, 83);
         }

         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -6, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 4 * (ShopMenu.footerImages[0].getHeight() / 8));
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -5, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 0 * (ShopMenu.footerImages[0].getHeight() / 8));
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -4, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 7 * (ShopMenu.footerImages[0].getHeight() / 8));
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -3, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 5 * (ShopMenu.footerImages[0].getHeight() / 8));
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -2, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 3 * (ShopMenu.footerImages[0].getHeight() / 8));
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -1, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 2 * (ShopMenu.footerImages[0].getHeight() / 8));
         maxX -= 30;
         if (maxX <= screenWidth - 83 + 15) {
            maxX = screenWidth - 83 + 15;
         }
      }

      for(row = 0; row < 6; ++row) {
         if (TouchControls.isTouchedIn(maxX, screenHeight - 21 + 8 - 20 + 15 + (row - 6) * rowStep, 83, ShopMenu.footerImages[2].getHeight())) {
            if (menuSelection2 != row) {
               menuSelection2 = row;
            } else {
               dialogState = menuSelection2 + 1;
               closePanel();
               switch(dialogState) {
               case 1:
                  ShopMenu.loadMenuImages(3);
                  break;
               case 2:
                  ShopMenu.loadMenuImages(4);
                  break;
               case 3:
                  ShopMenu.loadMenuImages(4);
                  break;
               case 4:
                  initCards();
                  ShopMenu.loadMenuImages(5);
                  break;
               case 5:
                  ShopMenu.loadMenuImages(6);
                  break;
               case 6:
                  ShopMenu.loadMenuImages(7);
               }
            }
            break;
         }
      }

      if (isKeyHeld(65536)) {
         closePanel();
         dialogState = 0;
         if (GameState.lives < 100) {
            GameState.gameMode = 19;
         } else {
            GameState.gameMode = 7;
         }

         exitRequested2 = false;
      } else if (isKeyHeld(1028)) {
         if (--menuSelection2 < 0) {
            menuSelection2 = 5;
         }
      } else if (isKeyHeld(2304)) {
         if (++menuSelection2 > 5) {
            menuSelection2 = 0;
         }
      } else if (isKeyHeld(49184)) {
         dialogState = menuSelection2 + 1;
         closePanel();
         switch(dialogState) {
         case 1:
            ShopMenu.loadMenuImages(3);
            break;
         case 2:
            ShopMenu.loadMenuImages(4);
            break;
         case 3:
            ShopMenu.loadMenuImages(4);
            break;
         case 4:
            initCards();
            ShopMenu.loadMenuImages(5);
            break;
         case 5:
            ShopMenu.loadMenuImages(6);
            break;
         case 6:
            ShopMenu.loadMenuImages(7);
         }
      }

   }

   public static void reset() {
      dialogState = 0;
      exitRequested2 = false;
      ShopMenu.menuImages = null;
      selectedCol = 0;
      selectedRow = 0;
      scrollOffset = 0;
      cursorPos = 0;
      panelWidth = 0;
      panelHeight = 0;
      menuSelection2 = 0;
      lastSpawnTick = 0;
      maxX = screenWidth;
   }

   private static void drawPanel(int rows) {
      if (!exitRequested2) {
         return;
      } else {
         if (dialogState == 0) {
            ShopMenu.loadFooterImages(0);
         }

         int panelLeft = screenWidth - ShopMenu.footerImages[3].getWidth() - icons[4].getWidth();
         int panelSpan = ShopMenu.footerImages[3].getWidth() + icons[4].getWidth();
         int panelTall = (ShopMenu.footerImages[2].getHeight() + 10) * 6 + 22 - 40;
         groundY -= 40;
         if (groundY < screenHeight - 21 - panelTall) {
            groundY = screenHeight - 21 - panelTall;
            byte selection = 0;
            GameState.gameMode = 17;
            dialogState = selection;
            switch(selection) {
            case 1:
               ShopMenu.loadMenuImages(0);
               break;
            case 2:
               ShopMenu.loadMenuImages(1);
            }
         }

         GfxUtil.drawImage(GameState.graphics, ShopMenu.footerImages[3], panelLeft, groundY - 10);
         GfxUtil.drawImage(GameState.graphics, icons[4], panelLeft + ShopMenu.footerImages[3].getWidth(), groundY - 12 - 10);
         GameState.graphics.setClip(panelLeft + 5, screenHeight - 21 - panelTall, panelSpan, panelTall);
         GfxUtil.fillBox(GameState.graphics, panelLeft + 10, groundY, panelSpan, panelTall + 10, 0);
         GfxUtil.fillBox(GameState.graphics, panelLeft + 10 + 5, groundY + 5, panelSpan - 10, panelTall, 9316434);
      }
   }

   private static void closePanel() {
      groundY = screenHeight;
      ShopMenu.footerImages = null;
      TextPager.resetPaging(false);

      for(int i = 0; i < 5; ++i) {
         columnX[i] = screenWidth;
      }

      menuSelection2 = 0;
   }
}
