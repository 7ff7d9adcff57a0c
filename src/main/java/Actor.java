/*
 * Holds one game character whose stats, size and collision box come from a key=value sprite text,
 * and draws and moves it. The constructor takes the text from the extra archive when that archive
 * holds the key, else from the main one, and parses it with the static getConfig helpers. Two draw
 * paths exist: paint places the actor at a fixed left or right anchor chosen by facing, while
 * paintAt draws it at posX/posY using a direction row. animTime is shared by both draw paths and
 * by step, playEffect and showHurt; the last two reset it to 0 to time their overlays.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
	String name;
	int level;
	int energy;
	int moveSpeed;
	int hp;
	int exp;
	int mp;
	int maxExp;
	int attack;
	int defense;
	int sortOrder;
	boolean touchable;
	String effectFile;
	boolean wobble;

	boolean alive;

	int facing;
	public static final byte TYPE_1 = 1;
	public static final byte TYPE_101 = 101;
	public static final byte TYPE_102 = 102;

	
	int width;
	int height;

	int attackRange;
	int frameCount;
	int stepSize;
	public boolean isAnimated;
	int frameTick;
	String imagePath;
	String spriteFile;
	String configName;
	
	int moveY;
	int moveX;
	/** 行走时横坐标 */
	int posX; //X
	/**
	 * Anchors used by paint; with the 240 by 320 screen that iApp sets, leftX is 40 + 32 = 72,
	 * rightX is 125 + 32 = 157 and baseY is 80 + 50 = 130.
	 */
	public static int leftX = 40 + (iApp.screenWidth - 176) / 2;
	public static int rightX = 125 + (iApp.screenWidth - 176) / 2;
	int posY; //Y
	public static int baseY = 80 + (iApp.screenHeight - 220) / 2;
	/** 当前帧图像索引 */
	int frameIndex;
	/** 当前角色朝向 */
	byte direction;
	/** 角色完整行走图像 */
	Image[] frames;
	/** 碰撞区域矩形逻辑 */
	int offsetX;
	/** 碰撞区域矩形范围 */
	int offsetY;
	/** 碰撞区域矩形范围 */
	int frameWidth;
	/** 碰撞区域矩形范围 */
	int frameHeight;
	
	public static final byte DIR_DOWN = 3;
	public static final byte DIR_UP = 1;
	public static final byte DIR_RIGHT = 2;
	public static final byte DIR_LEFT = 4;
	
	long animTime;
	int lastX;
	int lastY;
	int shakeOffset;
	int unusedT;
	Image effectImage;
	int effectOffsetX;
	int effectOffsetY;
	int currentFrame;
	int hurtFrame;
	Image[] effectFrames;
	boolean showHurt;
	boolean showEffect;
	int effectDuration;
	Image effectImageCache;
	

	int index;
	
	/** 精灵资源缓冲 */
	private String spriteText;

	public Actor(String resourceKey, int index) {
		ResourceArchive archive;
		if (GameCore.extraArchive == null){
			archive = GameCore.mainArchive;
		} else{
			// indexOf returns -1 when the key is absent, so any key the extra archive holds takes
			// priority over the main archive's copy.
			if (GameCore.extraArchive.indexOf(resourceKey) >= 0) {
				archive = GameCore.extraArchive;
			} else{
				archive = GameCore.mainArchive;
			}
		}
		spriteText = archive.getStringAt(archive.indexOf(resourceKey));
		
		this.index = index;
		this.sortOrder = getConfigInt(spriteText, "PY", 0);
		this.name = getConfigString(spriteText, "NM", "X");
		this.level = getConfigInt(spriteText, "LV", 1);
		this.energy = getConfigInt(spriteText, "E", 10);
		this.moveSpeed = getConfigInt(spriteText, "MO", 10);
		this.hp = getConfigInt(spriteText, "HP", 10);
		this.exp = getConfigInt(spriteText, "XP", 10);
		this.mp = getConfigInt(spriteText, "MP", 10);
		this.maxExp = getConfigInt(spriteText, "XM", 10);
		this.attack = getConfigInt(spriteText, "AK", 10);
		this.defense = getConfigInt(spriteText, "DF", 10);
		this.width = getConfigInt(spriteText, "WI", 24);
		this.height = getConfigInt(spriteText, "HE", 24);
		this.attackRange = getConfigInt(spriteText, "XR", 1);
		this.frameCount = getConfigInt(spriteText, "RF", 1);
		this.stepSize = getConfigInt(spriteText, "SZ", 4);
		this.isAnimated = getConfigBool(spriteText, "IA", false);
		// FR holds the collision box as offsetX, offsetY, frameWidth and frameHeight, comma
		// separated; the default is a box of all zeros.
		String frameStatText = getConfigString(spriteText, "FR", "0,0,0,0")+",";
		// getConfigString turns a blank default into null, so imagePath, effectFile and spriteFile
		// are null when their key is missing.
		this.imagePath = getConfigString(spriteText, "IM", "");
		effectFile = getConfigString(spriteText, "FI", "");
		spriteFile = getConfigString(spriteText, "SF", "");
		touchable = getConfigBool(spriteText, "TP", true);
		offsetX = GameCore.toInt(GameCore.getField(frameStatText, 1, ","));
		offsetY = GameCore.toInt(GameCore.getField(frameStatText, 2, ","));
		frameWidth = GameCore.toInt(GameCore.getField(frameStatText, 3, ","));
		frameHeight = GameCore.toInt(GameCore.getField(frameStatText, 4, ","));
		// paint and paintAt treat frames as rows of frameCount images, one row per direction
		// value, indexed as row * frameCount + frameIndex and clamped to the last image.
		frames = GameCore.loadFrames(archive, imagePath, 0, width, height);
		spriteText = null;
		System.gc();
		reset();
	}

	public void reset() {
		moveX = 0;
		moveY = 0;
		posY = 0;
		posX = 0;
		direction = DIR_UP;// 初始面向各个方向的行走图像选定基索引
		alive = true;
		wobble = true;
	}

		
	/**
	 * A filled ellipse is drawn under the collision box, then the sprite: facing 1 uses rightX and
	 * frame row 1, any other facing uses leftX and row 3. Only the facing 1 side shows the effect
	 * image while playEffect's duration runs.
	 */
	public void paint(Graphics g, int offsetX, int offsetY) {
		if (animTime > 10000) {
			animTime = 0;
		}
		animTime += GameCore.frameTime;
		g.setColor(0x0);
		// Odd values are negated before drawing and the step after drawing restores the magnitude
		// and decrements it, so shake(3) draws at -3, then 2, then -1, then 0.
		if (shakeOffset % 2 == 1) {
			shakeOffset = -shakeOffset;
		}
		int frame; 
		if (facing == 1) {
			g.fillArc(rightX + offsetX + shakeOffset + this.offsetX, baseY + offsetY + this.offsetY + 2, this.frameWidth, this.frameHeight-2, 0, 360);
			frame = 1 * frameCount + frameIndex;
			if (frame >= frames.length) {
				frame = frames.length - 1;
			}
			if ((animTime < effectDuration) && showEffect) {
				GameCore.drawImage(g, effectImageCache, rightX + offsetX + shakeOffset, baseY + offsetY);
			} else {
				GameCore.drawImage(g, frames[frame], rightX + offsetX + shakeOffset, baseY + offsetY + getBobOffset(1, offsetX));
			}
		}
		else{
			g.fillArc(leftX + offsetX + shakeOffset + this.offsetX, baseY + offsetY + this.offsetY + 2, this.frameWidth, this.frameHeight-2, 0, 360);
			frame = 3 * frameCount + frameIndex;
			if (frame >= frames.length) {
				frame = frames.length - 1;
			}
			GameCore.drawImage(g, frames[frame], leftX + offsetX + shakeOffset, baseY + offsetY + getBobOffset(0, offsetX));
		}
		if (Math.abs(shakeOffset) > 0) {
			shakeOffset = Math.abs(shakeOffset);
			shakeOffset--;
		}
	}
	
	/**
	 * Vertical offset derived from the horizontal scroll. Example with screenWidth 240: facing 0
	 * and offsetX 60 put leftX + 60 = 132 past the 120 midline, giving -60/5 + (240 - 72 - 60)/4 =
	 * -12 + 27 = 15; offsetX 0 gives 0.
	 */
	private int getBobOffset(int facing, int offsetX) {
		if (facing == 1) {
			if (rightX + offsetX > iApp.screenWidth / 2) {
				return (offsetX) / 4;
			} else {
				return (offsetX) / 4 + ((iApp.screenWidth - rightX + offsetX) / 4);
			}
		} else {
			if (leftX + offsetX > iApp.screenWidth / 2) {
				return (-offsetX) / 5 + (iApp.screenWidth - leftX - offsetX) / 4;
			} else {
				return (-offsetX) / 5;
			}
		}
	}
	
	/**
	 * A new shake starts only after the previous one has decayed to 0. amount becomes the
	 * starting offset.
	 */
	public void shake(int amount){
		if(shakeOffset <= 0){
			shakeOffset = amount;
		}		
	}

	public void paint(Graphics g) {
		this.paint(g, 0, 0);
	}




	public void resetFrameTick() {
		frameTick = 0;
	}

	
	/**
	 * Draws in this order: shadow ellipse, optional effectImage overlay, then either the effect
	 * image or the current frame, then the hurt marker.
	 */
	public void paintAt(Graphics g, int offsetX, int offsetY) {
		frameTick++;
		if (animTime > 99999999) {
			animTime = 0;
		}
		if (this.lastX != posX || this.lastY != posY) {
			animTime += GameCore.frameTime;
		}
		g.fillArc(posX + offsetX + this.offsetX, posY + offsetY + this.offsetY + 2, this.frameWidth, this.frameHeight-2, 0, 360);

		if (effectImage == null) {
			// currentFrame is only recomputed while no effectImage is set, so an overlay holds the
			// last pose. Example: DIR_RIGHT (2), frameCount 3 and frameIndex 1 give 3 + 1 = 4.
			currentFrame = (direction - 1) * frameCount + frameIndex;			
			if (currentFrame >= frames.length) {
				currentFrame = frames.length - 1;
			}
		}
		
		int bob = 0;
		// The 1-pixel bob happens only for single-frame actors with attackRange 4 and wobble on,
		// and only in STATE_WALK.
		if((wobble)&&(attackRange == 4)&&(frameCount == 1)){
			if(GameCore.gameState == GameCore.STATE_WALK){
			// bob follows the parity of animTime, raising the sprite by 1 pixel on odd values.
			bob = (int)animTime%2;
			}
		}
		GameCore.drawImage(g, effectImage, posX + offsetX + effectOffsetX, posY + offsetY - bob + effectOffsetY);	
		
		// 闪烁
		if ((animTime < effectDuration) && showEffect) {
			GameCore.drawImage(g, effectImageCache,  posX + offsetX, posY + offsetY - bob);
		} else {
			// Runs on every call where the effect is not showing, so once animTime reaches
			// effectDuration the cached image is dropped until playEffect runs again.
			clearEffect();
			// 绘制当前帧
			GameCore.drawImage(g, frames[currentFrame], posX + offsetX, posY + offsetY - bob);
		}
		
		
		// showHurt resets animTime to 0, so the marker lasts until animTime reaches 20; it is
		// drawn 5 pixels right of and 12 pixels above the sprite.
		if (showHurt && animTime < 20) {
			GameCore.drawImage(g, effectFrames[hurtFrame], posX + offsetX + 5, posY + offsetY - bob - 12);
		} else {
			showHurt = false;
		}
		
		

		this.lastX = offsetX;
		this.lastY = offsetY;
	
	}
	






	/**
	 * Bounds are checked before stepping, so moveY can end up to stepSize - 1 below mapTop. For
	 * example, moveY 5, mapTop 4 and stepSize 4 give 1. step() then moves posY for up and down,
	 * and posX for right and left.
	 */
	public void move(int direction, int mapLeft, int mapTop, int mapRight, int mapBottom) {
		switch (direction) {
			case DIR_UP:
				if (moveY > mapTop) {
					moveY -= stepSize;
					step(direction);
				}
				break;
			case DIR_RIGHT:
				if (moveX < mapRight) {
					moveX += stepSize;
					step(direction);

				}
				break;
			case DIR_DOWN:
				if (moveY < mapBottom) {
					moveY += stepSize;
					step(direction);
				}
				break;
			case DIR_LEFT:
				if (moveX > mapLeft) {
					moveX -= stepSize;
					step(direction);
				}
				break;
		}
	}

	/**
	 * frameIndex advances only when animTime is even and wraps to 0 at frameCount, so a
	 * single-frame actor stays at 0. An unknown direction changes only the frame, not the
	 * position.
	 */
	public void step(int direction) {
		if ((animTime % 2) == 0 ) {
			frameIndex++;
		}
		
		if (frameIndex >= frameCount) {
			frameIndex = 0;
		}
		switch (direction) {
			case DIR_UP:
				posY -= stepSize;
				break;
			case DIR_RIGHT:
				posX += stepSize;
				break;
			case DIR_DOWN:
				posY += stepSize;
				break;
			case DIR_LEFT:
				posX -= stepSize;
				break;
		}
	}
	
	/**
	 * Edges are inclusive and a dead actor never matches. Example: posX 10, offsetX 2 and
	 * frameWidth 20 accept x from 12 to 32.
	 */
	public boolean contains(int x, int y) {
		if (alive) {
			if ((x >= (posX + offsetX)) && (y >= (posY + offsetY)) && (x <= (posX + offsetX + frameWidth)) && (y <= ((posY + offsetY) + frameHeight))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public void setDirection(int direction) {
		switch (direction) {
			case DIR_UP:
				this.direction = DIR_UP;
				break;
			case DIR_RIGHT:
				this.direction = DIR_RIGHT;
				break;
			case DIR_DOWN:
				this.direction = DIR_DOWN;
				break;
			case DIR_LEFT:
				this.direction = DIR_LEFT;
				break;
		}
	}
	
	
	/**
	 * Stores the reverse direction, e.g. DIR_LEFT (4) becomes DIR_RIGHT (2); values outside 1 to 4
	 * leave direction unchanged, as in setDirection.
	 */
	public void setOppositeDirection(int direction) {
		switch (direction) {
			case DIR_UP:
				this.direction = DIR_DOWN;
				break;
			case DIR_RIGHT:
				this.direction = DIR_LEFT;
				break;
			case DIR_DOWN:
				this.direction = DIR_UP;
				break;
			case DIR_LEFT:
				this.direction = DIR_RIGHT;
				break;
		}
	}
	
	/**
	 * Uses the first line that starts with code and '=', and takes the value after that '=' up to
	 * the next '\r' or the end of content. Returns null when no line has the key.
	 */
	public static String getConfigValue(String content, String code) {
		// The "\n" prefix lets a key on the first line match and keeps a key such as "E" from
		// matching inside "NE". Because of the one-character prefix, the match index points at the
		// key's start within content.
		int beginIndex = ("\n" + content).indexOf("\n" + code + "=");
		int begin = 0;
		if (beginIndex >= 0) {
			for (int i = beginIndex; i < content.length(); i++) {
				if (content.charAt(i) == '=') {
					begin = i + 1;
					break;
				}
			}
			if (begin == 0) {
				return null;
			}

			int end = 0;
			// Example: content "NM=Bob\r\nLV=3" gives "3" for "LV" and "Bob" for "NM", since a
			// value stops at '\r'.
			for (int i = begin; i <= content.length(); i++) {
				if (i == content.length() || (content.charAt(i) == '\r')) {
					end = i;
					break;
				}
			}
			return content.substring(begin, end);
		} else {
			return null;
		}
	}


	public static int getConfigInt(String content, String code, int _default) {
		int iTemp = 0;
		String info = getConfigValue(content, code);
		// A missing or blank value gives the default; otherwise GameCore.toInt parses it.
		if ((info == null) || (info.trim().compareTo("") == 0)) {
			iTemp = _default;
		} else {
			iTemp = GameCore.toInt(info);
		}
		return iTemp;
	}

	public static String getConfigString(String content, String code, String _default) {
		String str = getConfigValue(content, code);
		if (str == null) {
			str = _default;
			if (str.trim().length() > 0) {
				return str.trim();
			} else {
				return null;
			}
		} else {
			return str.trim();
		}
	}

	public void clearEffect() {
		effectImageCache = null;
		showEffect = false;
	}

	/**
	 * Only num 0 loads an image: effectFile, from the extra archive first and then the main one,
	 * with animTime reset so the effect shows for duration units of animTime. Any other num still
	 * sets showEffect but keeps the previous image and timing.
	 */
	public void playEffect(int num, int duration) {
		switch (num) {
			case 0:
				effectImageCache = GameCore.extraArchive == null ? null : GameCore.extraArchive.getImage(effectFile);
				if(effectImageCache == null){
					effectImageCache = GameCore.mainArchive.getImage(effectFile);
				}
				effectDuration = duration;
				animTime = 0;
				break;
			default:
				break;
		}
		showEffect = true;
	}
	
	public static boolean getConfigBool(String content, String code, boolean _default) {
		boolean flag = true;
		String info = getConfigValue(content, code);
		if (info == null) {
			flag = _default;
		} else if (info.trim().toUpperCase().compareTo("FALSE") == 0) {
			flag = false;
		}
		return flag;
	}
	
	
	public void showHurt(int frame){
		hurtFrame = frame;
		animTime = 0;
		showHurt = true;
	}
}
