package main;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.AudioManager;
import unnamed.BattleData;
import unnamed.GfxUtil;
import unnamed.GraphicsUtil;
import unnamed.GraphicsUtil2;
import unnamed.HeroBag;
import unnamed.InputPoller;
import unnamed.ItemData;
import unnamed.MapData;
import unnamed.GameContext;
import unnamed.ResourceLoader;
import unnamed.ShopMenu;
import unnamed.SoulEffect;
import unnamed.TextPager;
import unnamed.TileMap;

public final class MainScreen extends GameState{
	private int dialogStep;
	private int loadingFrame =0;//加载页面循环提示信息
	private int[] particles=null;
	public static boolean[] flags;
	public static int screenWidth;
	public static int screenHeight;
	private static AudioManager audioManager;
	public static SpriteManager cache;
	public static DialogRenderer dialog;
	static Image[] hitNumImages;
	static int frameCount2;
	private static boolean barShown2;
	static boolean active;
	public static int bonus;
	public static int arrowsHit;
	public static boolean active2;
	private static Vector floatingTexts, effects;
	private static int[][] coinEffects;
	static int bossFlag;
	private static Image[] backgroundImages;
	public static FloatTextEffects dataPanel;
	public static boolean soundEnabled;
	private boolean fromExitDialog;
	private static int autoTimer;
	private static boolean rankingShown;
	private static boolean enabled;
	public static boolean dialogShown;
	public static String confirmText;
	static boolean stateFlag; 
	public static boolean firstRun2;
	private static AnimationPlayer coinSprite, comboLabelSprite,exitButton,settingsButton, backButton;
	private static int[][] comboTable;
	private static int animFrame4;
	public static boolean autoplay;
	private static byte flashWidth,flashPhase;
	private static int flashOffset;
	
	private void drawAnnouncement() {
		String[] lines = TextPager.splitByWidth(
				TextTable.getHintTexts()[loadingFrame], screenWidth / GraphicsUtil.glyphWidth() - 1);
		int y = screenHeight - ((lines.length + 1) * GraphicsUtil.lineHeight() + 10) >> 1;
		GfxUtil.drawGradientRect(GameState.graphics, 0, y, screenWidth, (lines.length + 1) * GraphicsUtil.lineHeight() + 10, 1778207, 14416364);
		GfxUtil.drawGradientRect(GameState.graphics, 1, y+1, screenWidth-2, (lines.length + 1) * GraphicsUtil.lineHeight() + 10-2, 14416364, 7581604);
		TextPager.drawOutlinedText(GameState.graphics, "小提示：", -1, y + 5, 15597476, 6362880, 20);
		for (int i = 0; i < lines.length; i++) {
			TextPager.drawOutlinedText(GameState.graphics, lines[i], -1, y + GraphicsUtil.lineHeight() + 5 + i*20, 15259487, 4600143, 20);
		}
	}
	
    private void updateStage() {
    	int i;
        switch (dialogStep) {
            case 0:
            	System.out.println("场景ID:"+lives);
            	System.out.println("地图ID:"+MapData.getDoor(lives)[0]);
            	System.out.println("精灵ID:"+MapData.getDoor(lives)[1]);
                GfxUtil.fadeOut();
            	particles = null;
                dialogStep = 1;
                return;
            case 1:
                if (GfxUtil.isFadeDone(1)) {
                    dialogStep = 2;
                }
                return;
            case 2/*初始化资源和数据*/:
            	loadSortedScores();
            	SoulEffect.clear();
            	SaveManager.counter=0;
    			InputPoller.current=null;
    			Hero.keepGoing=true;
    			ShopFlow.boosting=false;
    			autoplay=false;
    			flashWidth=50;
    			flashPhase=0;
    			flashOffset=0;
    			for(int i1=0;i1<comboTable.length;i1++){
    				comboTable[i1][0]=0;
    			}
    			backgroundImages=null;
    			SpriteManager.resetBounds(); 
    			SpriteManager.selectDefaultMode();
            	loadUiImages();
            	resetLevelState();
            	dataPanel.reset();
            	animFrame4 =-1;
            	fromExitDialog=true;
            	soundEnabled=false;
            	TileMap.released=false;
            	barShown2=false;
            	showNumber(-1, -1);
            	TextPager.resetPaging(false);
            	DialogRenderer.setShake(0, 0);
            	arrowsHit=0;
            	SpriteManager.clearPending();
            	active2 = false;
	            coinSprite = null;
	            comboLabelSprite = null;
				exitButton = null;
				settingsButton = null;
				backButton = null;
            	firstRun2 = false;
            	dialogStep=3;
            	return;
            case 3://加载游戏页面，显示加载信息
            	GfxUtil.fillScreen(GameState.graphics, 0);
            	if(!paintDone){
                    drawAnnouncement();
                	TextPager.drawOutlinedText(GameState.graphics, "装载中......", -1, screenHeight -20, 0xffffff, 0, 20);
                    loadingFrame++;
                    loadingFrame %= TextTable.getHintTexts().length;
            	}
            	dialogStep=4;
            	return;
            case 4:
            	releaseStage(true);
            	ScriptController.initLevelTables(lives);
            	ScriptController.loadMapData(lives);
            	loadStageImages(lives);
            	cache.update();
            	autoTimer = 0;
				enabled = true;
				rankingShown = true;
				
				if(SaveManager.currentSlot != -1){
					SaveManager.loadActor(SaveManager.currentSlot);
					SpriteManager.minX = SpriteManager.reserved1;
					SpriteManager.maxX = SpriteManager.reserved2;
					SpriteManager.minY = SpriteManager.reserved3;
					SpriteManager.maxY = SpriteManager.reserved4;
					SpriteManager.boundsLocked = SpriteManager.moveLocked;
					
					SaveManager.currentSlot = -1;
				}
				
				for(i=0; i<BattleData.equipLinks.length; i++){
					if(BattleData.equipLinks[i] < 0 || BattleData.equipment[i] == null){
						continue;
					}
					
					GameState.mapItems[BattleData.equipLinks[i]].flags[0] = true;
					GameState.mapItems[BattleData.equipLinks[i]].setAction(
							ItemData.getEffectType(BattleData.equipment[i][0]),
							GameState.mapItems[BattleData.equipLinks[i]].state, true);
				}
				
            	dialogStep=5;
            	return;
            case 5:
            	if(!paintDone){
                	ScriptController.loadTriggerScript(lives);
                	ScriptController.startScript(lives, true);
                	ScriptController.doneScriptIds=null;
            		ScriptController.runScriptCommands();
            	}
            	clearTooltips();
            	dialogStep=6;
            	return;
            case 6:
            	if(showMenu){
            		drawDialog();
            		return;
            	}
            	GfxUtil.fadeIn();
            	dialogStep=8;
            	return;
        	case 8:
                TileMap.drawView(rowCount, colCount, graphics);
                cache.draw();
                if(lives>100){
                	updateHud();
                }
                if (GfxUtil.isFadeDone(1)) {
                    dialogStep = 9;
                }
                return;
            case 9:
            	dialogStep=0;
            	ShopMenu.rebuildEntries();
            	GameContext.refreshEntries();
        		GameContext.rebuildAvailableLists();
        		GameContext.clearPendingSteps();
        		for(i = 0; i < GameContext.monsterEntries.size(); ++i) {
        			if(lives == GameContext.getTargetArg1(GameContext.getTaskId(GameContext.getMonsterId(i)), GameContext.getMonsterCount(i))) {
        				GameContext.setTargetValue(GameContext.getMonsterId(i), GameContext.getMonsterCount(i), 1);
        			}
        		}
        		for(i = 0; i < GameContext.availableTasks.size(); ++i) {
        			if(GameContext.getTaskMinValue(GameContext.getEntryId(GameContext.getAvailableId(i))) == lives ) {
        				GameContext.startTask((byte)GameContext.getEntryId(GameContext.getAvailableId(i)));
        				GameContext.removeTaskEntry(GameContext.getAvailableId(i));
        				GameContext.removeAvailableAt(i);
        				GameContext.applyRewards((byte)GameContext.getEntryId(GameContext.getAvailableId(i)));
        				TextPager.resetPaging(false);
        				addDialog(new StringBuffer().append("接受任务<").append(GameContext.getTaskTitle(GameContext.getEntryId(GameContext.getAvailableId(i)))).append(">").toString());
        			}
        		}
            	if(lives<100){
            		gameMode=19;
            		backgroundImages = new Image[1];
            		backgroundImages[0]=ResourceLoader.loadImage("/UI/GameMenuUI/ui2.png");
            	}else{
            		gameMode=7;
            	}
            	return;
        }
       
    }
    private static void handleSoftKey(int keyCode) {
    	if (firstRun){
	        switch (keyCode) {
	            case 0:
	            	audioManager.play(TextTable.getMusicFiles()[0], true, 1);
	                return;
	            case 1:
	            	if (lives / 100 == 2 || lives / 100 == 8){
	            		audioManager.play(TextTable.getMusicFiles()[1], true, 1);
	            	}else if (lives / 100 == 3){
	            		audioManager.play(TextTable.getMusicFiles()[3], true, 1);
	            	}else{
	            		audioManager.play(TextTable.getMusicFiles()[2], true, 1);
	            	}
	                return;
	            case 2:
	            	audioManager.play(TextTable.getMusicFiles()[4], true, 1);
	            	return;
	            case 3:
	            	audioManager.play(TextTable.getMusicFiles()[5], false, 1);
	                return;
	            case 4:
	            	audioManager.play(TextTable.getMusicFiles()[6], false, 1);
	                return;
	            default:
	                return;
	        }
    	}else{
    		audioManager.stop();
    	}
    }
    
    public static void dismissHint() {
    	if (gameMode <= 0) {
    		return;
    	}
    	if (PurchaseScreen.purchasing||
    			ScoreScreen.running||
    			gameMode==24||
    			exitRequested){
    		return;
    	}
    	audioManager.stop();
    	soundOn = true;
    	paused = true;
    }
    public static void resetPendingTap() {
    	paused = false;
    }
    public static void clearKeyState(int keyCode) {
    	keyPressed = 0;
    	lastKey = 0;
    	pendingAction = 0;
    	frameCount = 0;
    }
    public static int mapKeyCode(int keyCode) {
    	if (soundOn) {
    		soundOn = false;
    		if(firstRun){
    			audioManager.play(audioManager.currentTrack, audioManager.looping, 1);
    		}
    		return 0;
    	}
    	switch (keyCode) {
	    	case -1:
	    		return 0x404;
	    	case -2:
	    		return 0x900;
	    	case -3:
	    		return 0x1010;
	    	case -4:
	    		return 0x2040;
	    	case -5:
	    		return 0x4020;
	    	case -6:
	        case -21:
	    		return 0x8000;
	    	case -7:
	        case -22:
	    		return 0x10000;
	    	case 48:
	    		return 1;
	    	case 49:
	    		return 2;
	    	case 50:
	    		return 4;
	    	case 51:
	    		return 8;
	    	case 52:
	    		return 16;
	    	case 53:
	    		return 32;
	    	case 54:
	    		return 64;
	    	case 55:
	    		return 128;
	    	case 56:
	    		return 256;
	    	case 57:
	    		return 512;
	    	case 35:
	    		return 524288;
	    	case 42:
	    		return 0x40000;
	    }
    	return 0;
    }
    public static boolean isKeyHeld(int keyId) {
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
    	}
    	if ((pendingAction & keyId) != 0) {
    		return true;
    	}
    	return false;
    }
    public static boolean isActionPressed(boolean use) {
    	int keySource;
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
    	}
    	if (showMenu||loaded) {
    		return false;
    	}
    	keySource = use?pendingAction:lastKey;
    	if (isInputBlocked(keySource)) {
    		return false;
    	}
    	if ((keySource & 0x4020) != 0) {
    		return true;
    	}
    	return false;
    }
    static boolean isSpecialPressed(boolean use) {
    	int keyState;
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
        } 
    	if (showMenu||loaded) {
    		return false;
        } 
    	keyState = (use) ? pendingAction : lastKey;
        if (isInputBlocked(keyState)) {
    		return false;
        } 
        if ((keyState & 2304) != 0) {
            return true;
        } 
    	return false;
    }
    static boolean isConfirmPressed(boolean keyCode) {
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
        }
    	if (showMenu||loaded) {
    		return false;
        }
    	int value = keyCode? pendingAction:lastKey;
    	if (isInputBlocked(value)) {
    		return false;
    	}
        if ((value & 1028) != 0) {
        	return true;
        } 
    	return false;
    }
    public static boolean isPagePressed(boolean keySource) {
    	int key;
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
    	}
    	if (showMenu||loaded) {
    		return false;
        }
    	key = (keySource)?pendingAction:lastKey;
        if (isInputBlocked(key)) {
    		return false;
        } 
        if ((key & 4112) != 0) {
            return true;
        } 
    	return false;
    }
    public static boolean isMenuKeyPressed(boolean keySource) {
    	int key;
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
    	}
    	if (showMenu||loaded) {
    		return false;
        }
    	key = (keySource)?pendingAction:lastKey;
        if (isInputBlocked(key)) {
    		return false;
        } 
        if ((key & 8256) != 0) {
            return true;
        } 
    	return false;
    }
    static boolean isLeftPressed(boolean check) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (showMenu||loaded) {
        	return false;
        }
        
        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 2) != 0) {
        	return true;
        }
        return false;
    }

    static boolean isRightPressed(boolean check) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (showMenu||loaded) {
        	return false;
        }
        
        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 8) != 0) {
        	return true;
        }
        return false;
    }
    static boolean isUpPressed(boolean check) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (showMenu||loaded) {
        	return false;
        }
        
        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 128) != 0) {
        	return true;
        }
        return false;
    }
    static boolean isDownPressed(boolean check) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (showMenu||loaded) {
        	return false;
        }
        
        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 512) != 0) {
        	return true;
        }
        return false;
    }
    static boolean isKeyOnePressed(boolean check) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (showMenu||loaded) {
        	return false;
        }

        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 1) != 0) {
        	return true;
        }
        return false;
    }
    static boolean isFirePressed(boolean check) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (showMenu||loaded) {
        	return false;
        }
        
        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 0x80000) != 0) {
        	return true;
        }
        return false;
    }
    private static boolean isInputBlocked(int keyState) {
      if (!GfxUtil.isFadeDone(-1)) {
        return false;
      }
      if (isSceneLocked()) {
        return false;
      }
      return false;
    }
    
    private static boolean isSceneLocked() {
        if (ScriptController.lastSelectedId == -1 || 
            GameState.mapItems[ScriptController.lastSelectedId].finished) {
        	return false;
        }
        return true;
    }
    
    public static void addFloatingText(String text, int textId){
    	ActorState entry = new ActorState(cMIDlet.screen, text, textId);
    	
    	floatingTexts.addElement(entry);
    }
    
    private static void setFloatingY(int index, int value){
    	((ActorState) floatingTexts.elementAt(index)).posY = value;
    }
    
    private static int getFloatingY(int index){
    	return ((ActorState) floatingTexts.elementAt(index)).posY;
    }
    
    private static int getFloatingAge(int index){
    	return ((ActorState) floatingTexts.elementAt(index)).timer;
    }
    
    private static void drawFloatingTexts(){
    	int size;
    	Sprite player;
    	int i;
    	 
        GraphicsUtil2.drawAlignedRect(graphics, 0, 0, screenWidth, screenHeight, 0);
        
        if((size=floatingTexts.size()) <= 0){
        	return;
        }
        
        player = mapItems[0];
 
        for(i=0; i<size; i++){
				GraphicsUtil2.drawShadowedString(graphics, ((ActorState)floatingTexts.elementAt(i)).label, (player.getX() >> 8) - rowCount, (player.getAbsY() >> 8) - colCount + getFloatingY(i) - 30, 1, 1, ((ActorState) floatingTexts.elementAt(i)).kind, 0, 0x21);
        	
        	switch(((ActorState) floatingTexts.elementAt(i)).hp){
        		case 0:
        			if(getFloatingY(i) > -15){
        				setFloatingY(i, getFloatingY(i)-5);
        				break;
        			}
        			
					((ActorState) floatingTexts.elementAt(i)).hp = 1;
					break;
        		case 1:
        			if(getFloatingY(i) > -15 - ((size-1-i)*25)){
        				setFloatingY(i, getFloatingY(i)-5);
        			}

        			((ActorState) floatingTexts.elementAt(i)).timer++;
        			if(getFloatingAge(i)>5){
        				floatingTexts.removeElementAt(i--);
        				size=floatingTexts.size();
        			}
        			break;
        	}
        }
    }
    
    public static void addEffect(int x, int y, int type, int count, int color, int offsetY, int id){
    	EffectEntry entry = new EffectEntry(cMIDlet.screen, x, y, type, count, color, offsetY, id);
    	effects.addElement(entry);
    }
    
    private static void setEffectY(int index, int value){
    	((EffectEntry) effects.elementAt(index)).posY = value;
    }
    
    private static int getEffectX(int index){
    	return ((EffectEntry) effects.elementAt(index)).posX;
    }
    
    private static int getEffectY(int index){
    	return ((EffectEntry) effects.elementAt(index)).posY;
    }
    
    private static int getEffectType(int index){
    	return ((EffectEntry) effects.elementAt(index)).type;    	
    }
    
    private static int getEffectCount(int index){
    	return ((EffectEntry) effects.elementAt(index)).count;
    }
    
    private static int getEffectColor(int index){
    	return ((EffectEntry) effects.elementAt(index)).color;
    }
    
    private static void setEffectPhase(int index, int value){
    	((EffectEntry) effects.elementAt(index)).phase = value;
    }
    
    private static void setEffectTimer(int index, int value){
    	((EffectEntry) effects.elementAt(index)).timer = value;
    }
    
    private static int getEffectTimer(int index){
    	return ((EffectEntry) effects.elementAt(index)).timer;
    }
    
    private static void drawEffects(){
   	 	graphics.setClip(0, 0, screenWidth, screenHeight);
   	 	
        for(int i=0; i<effects.size(); i++){
        	String count = "";
        	
        	if(getEffectCount(i)>1){
        		count = "X"+getEffectCount(i);
        	}
        	
			GraphicsUtil2.drawShadowedString(graphics, new StringBuffer().append(ItemData.getName(getEffectType(i))).append(count).toString(), getEffectX(i), getEffectY(i), 1, 1, ItemData.getColor(getEffectColor(i)), 0, 0x21);
			
        	switch(((EffectEntry) effects.elementAt(i)).phase){
        		case 0:
        			setEffectY(i, getEffectY(i)-10);
        			
        			if(getEffectY(i) < getEffectTimer(i)){
        				setEffectPhase(i, 1);
        				setEffectTimer(i, 0);
        			}        			
        			break;
        		case 1:
        			setEffectTimer(i, getEffectTimer(i)+1);
        			
        			if(getEffectTimer(i)>10){
        				setEffectPhase(i, 2);
        			}
        			break;
        		case 2:
        			if(getEffectX(i) > 20){
        				((EffectEntry) effects.elementAt(i)).posX = getEffectX(i)-10;
        			}
        			
        			if(getEffectY(i) > 30){
        				setEffectY(i, getEffectY(i)-10);
        			}
        			break;
        	}

        	if(getEffectX(i) <= 20 && getEffectY(i) <= 30){
        		HeroBag.addItem(getEffectType(i), ((EffectEntry) effects.elementAt(i)).itemId, 0, getEffectCount(i), getEffectColor(i), ((EffectEntry) effects.elementAt(i)).extra);
        		effects.removeElementAt(i);

        		if(--i < 0) break;
        	}        	
        }
    }
    public static void addHpBar(int x,int y,int hp,int maxHp) {
    	int[][] temp;
    	int i;

    	if(coinEffects == null){
    		coinEffects = new int[1][6];
    		coinEffects[0][0] = x;
    		coinEffects[0][1] = y;
    		coinEffects[0][2] = hp;
    		coinEffects[0][3] = maxHp;
    		coinEffects[0][4] = 0;
    		coinEffects[0][5] = maxHp-20;
    		return;
    	}

    	temp = new int[coinEffects.length+1][6];
    	
    	for(i=0; i<coinEffects.length; i++){
    		temp[i] = coinEffects[i];
    	}
    	
		temp[coinEffects.length][0] = x;
		temp[coinEffects.length][1] = y;
		temp[coinEffects.length][2] = hp;
		temp[coinEffects.length][3] = maxHp;
		temp[coinEffects.length][4] = 0;
		temp[coinEffects.length][5] = maxHp-20;
		
		coinEffects = temp;
    }
    
    private static void removeHpBar(int index){
    	if(coinEffects.length <= 1){
    		coinEffects = null;
    		return;
    	}
    	
    	int[][] temp = new int[coinEffects.length-1][4];
    	
    	for(int i=0; i<index; i++){
    		temp[i] = coinEffects[i];
    	}
    	
    	for(int i=index; i<temp.length; i++){
    		temp[i] = coinEffects[i+1];
    	}
    	
    	coinEffects = temp;
    }
}
