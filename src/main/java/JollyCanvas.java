/*
 * Runs a side-scrolling platform game on a 176x208 full-screen canvas. A thread started by start
 * calls updateGame about every 50 ms; updateGame advances whichever screen the state code names
 * (language list, splash, menu, level intro, play, results, text pages, name entry, high scores)
 * and then repaints synchronously. During play, handlePlayerAction, updateJump and updateFall move
 * the player, and updateObjects and moveObject move everything else. All of them read map
 * behaviour codes through getTile and keep positions in thousandths of a pixel in the shared
 * objects table. scrollCamera keeps an off-screen tile buffer in step with the view by drawing
 * only newly exposed rows or columns, and paint shows that buffer under the sprites and HUD.
 * Screen changes pass through a closing and opening letterbox wipe, the next screen is prepared
 * while the bars are shut, and the language, high scores and an unfinished run are kept in a
 * record store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * A single instance runs the whole game, and nearly all state lives in static fields. updateGame
 * on the game thread and paint, called by the system, read and write the same variables. Several
 * of them (selectionTmp, subSelection, scrollX, timer, frame, loopIndex) are reused for unrelated
 * jobs from screen to screen.
 */
class JollyCanvas extends FullCanvas implements Runnable {
	// Game canvas for "Jolly" – runs the main loop, draws everything, handles input, and manages sound/level/state.
	static main midlet;
	/**
	 * Off-screen image of 192x224 px, one 16 px tile wider and taller than the 176x208 screen, so
	 * it holds 12 by 14 tiles; paint draws it shifted by offsetX and offsetY. The splash phases
	 * also draw their fades straight into it.
	 */
	static Image bufferImage;
	static Graphics bufferGraphics;

	static Image tileImage;
	static Image tileImageFlipped;
	static Image backgroundImage;

	/**
	 * Number of 16 px cells across the tile sheet, set by loadIcons; drawTiles needs it to find a
	 * tile in the mirrored sheet, whose order runs from the right.
	 */
	static int tilesPerRow = 0;
	static Image[] images;
	/**
	 * Raw key code and its game action, written by keyPressed and cleared by keyReleased.
	 * updateGame often zeroes them after use so that one press acts once, and state 200 compares
	 * lastKeyCode directly to spot the right soft key (-7) and the 1 and 3 number keys.
	 */
	static int lastKeyCode;
	static int gameAction;
	static int loopIndex;
	/**
	 * Current screen: 0 language list, 1 splash, 10 main menu, 198 loading, 199 level intro drop,
	 * 200 play, 201 level done, 202 time out, 203 flower pickup, 210 end text, 399 name entry, 400
	 * high scores, 500 and 800 text pages. nextState can also be 666, which exits the app during
	 * the wipe.
	 */
	static int state;
	static int menuIndex;
	/**
	 * Shared counter: the menu steps it from 0 to 8 to move its arrows, while updateObjects wraps
	 * it from 0 to 2 so that most enemy animations advance on one update in three.
	 */
	static int frame;
	static int nextState;
	static int score = 0;
	static boolean soundEnabled = true;
	static boolean musicEnabled = true;
	/**
	 * Sprite table with one row of 11 ints per object: [0] is 1 when active or -1 when free, [1]
	 * an index into images, [2] x and [3] y in thousandths of a pixel, [4] anchor, [5]
	 * DirectGraphics transform (8192 mirrors horizontally), [6] type code, [7] movement pattern or
	 * countdown, [8] x speed, [9] y speed, [10] pattern counter. For the player, [9] marks the
	 * slow glide and [10] is the hurt countdown.
	 */
	static int[][] objects;
	static int maxObjects = 49;
	/**
	 * Number of objects added since the last loadLevel. addObject fills the first free slot and
	 * loading starts from an empty table, so objects sit at 0..objectCount-1, which is the range
	 * the update and draw loops scan; clearObject does not lower it.
	 */
	static int objectCount = 0;
	/**
	 * Strip of digit glyphs, 8 px each, with the glyph for 0 at the left, cut out by drawDigits.
	 */
	static Image fontImage;
	static int cellSize = 8;
	static int gridSize = 8;
	static int tileType = 0;
	/**
	 * Row of the player in objects; loadLevel adds the player after every other object.
	 */
	static int playerIndex = 0;
	/**
	 * Set by handlePlayerAction to 1 after moving left and 0 after moving right; updateJump and
	 * updateFall mirror the sprite when it is 1.
	 */
	static int facing = 0;
	/**
	 * Direction last passed to handlePlayerAction; a different direction resets repeatCount.
	 */
	static int lastAction = -1;
	static int repeatCount = 0;
	/**
	 * Map layers with one byte per cell, in row-major order mapWidth cells wide. tileIds picks the
	 * graphic: 0 is empty, and n means sheet cell n-1. tileFlags holds the behaviour code read by
	 * getTile, and a negative flag byte also makes drawTiles use the mirrored sheet.
	 */
	static byte[] tileIds;
	/**
	 * Behaviour codes in use: 1 blocks walking and stops falls, 2 stops falls and snaps the feet
	 * onto the row, 4 marks the player start, 5 an enemy, 6 to 9 steer pattern-4 movers, 10 turns
	 * movers back, 11 and 12 place platforms, and 30+n stores the number n.
	 */
	static byte[] tileFlags;
	static int mapWidth = 0;
	static int mapHeight = 0;
	/**
	 * Map cell at the top-left of bufferImage. lastCameraCol and lastCameraRow record what the
	 * buffer was last drawn for, so scrollCamera can tell when a new strip is needed.
	 */
	static int cameraCol = 0;
	static int cameraRow = 0;
	static int lastCameraCol = -1;
	static int lastCameraRow = -1;
	static int levelNumber = 0;
	static int pendingCount = 0;
	static int lifeCount = 0;
	/**
	 * View position in thousandths of a pixel. offsetX and offsetY are the sub-tile shift at which
	 * bufferImage is drawn; e.g. cameraX 37000 gives cameraCol 2 and offsetX 32 - 37 = -5.
	 */
	static int cameraX = 0;
	static int cameraY = 0;
	static int offsetX = 0;
	static int offsetY = 0;

	/**
	 * Rising speed in thousandths of a pixel per frame, negative while going up; updateJump adds
	 * 1000 each frame until it reaches 0.
	 */
	static int jumpVelocity = 0;
	/**
	 * 1 while the player is rising and 0 otherwise; falling is 1 while updateFall is moving the
	 * player down.
	 */
	static int jumping = 0;
	static int spawnIndex = -1;
	static int targetIndex = -1;
	static int targetObject = -1;
	/**
	 * Set when a jump starts and cleared only when the player stands idle with no key held, so
	 * holding UP does not start a new jump on landing.
	 */
	static int jumpStarted = 0;
	static int falling = 0;
	static int fallTimer = 0;
	static int bounceCount = 0;
	static int hitCount = 0;
	static int moveTimer = 0;
	/**
	 * Fall speed in thousandths of a pixel per frame; updateFall moves the player fallSpeed / 1000
	 * whole pixels per frame and adds 1000 on each falling frame.
	 */
	static int fallSpeed = 0;
	static int stepCount = 0;
	static int transitionCount = 0;
	/**
	 * -1 unless updateObjects found the player landing on a moving platform, in which case it is 1
	 * and the jump and fall code stand still on the next frame.
	 */
	static int platformContact = -1;
	static int sceneTime = 0;
	static int sceneIndex = 0;
	static int textTimer = 0;
	RecordStore recordStore;
	boolean running = false;
	static int selection = 0;
	static int enemyCount = 0;
	static int jumpPower = 0;
	static int jumpHeld = 0;
	static int livesLeft = -1;
	static Random random;
	public static Thread gameThread;
	static int frameRate = 20;
	static Font font;
	/**
	 * Scratch value reused by many screens: the language index in state 0, the grey level in the
	 * splash, the top y of scrolling text on text pages, the cursor position in name entry, and a
	 * temporary in the physics and loader code. paint also overwrites it with the font height on
	 * the panel screens.
	 */
	static int selectionTmp;
	/**
	 * Second scratch value: the splash phase, the y just below the last drawn text line on text
	 * pages (written by paint), the charset index in name entry, and the flag for a descending
	 * platform in updateObjects.
	 */
	static int subSelection;
	/**
	 * Frame counter in the splash, second cloud scroll value on the cloud screens, and the
	 * vertical speed temporary in loadLevel.
	 */
	static int timer;
	static int charCode;
	/**
	 * Half-height of the result panel in states 201 and 202 (it grows from 1), first cloud scroll
	 * value on the cloud screens, and a returned slot index in loadLevel.
	 */
	static int scrollX;
	static int textX;
	/**
	 * Seconds left in the level; levelTime keeps the starting value for respawns.
	 */
	static int timeLeft;
	static int flowerTotal;
	static int flowersPicked;
	/**
	 * Frames since the last second ticked. Counting past 20 makes one second about 21 frames at 20
	 * frames per second.
	 */
	static byte tickCounter;
	static String timeText;
	static String scoreText;
	/**
	 * Height in pixels of each black letterbox bar. transitionSpeed is +7 while the bars close, -7
	 * while they open, and 0 when no wipe runs.
	 */
	static int wipeHeight;
	static int transitionSpeed;
	static int startX;
	static int startY;
	static int levelTime;
	/**
	 * Parallel vectors of names and Integer scores, kept in descending score order and at most 6
	 * long by the name-entry code.
	 */
	static Vector highScoreNames;
	static Vector highScores;
	/**
	 * The 8-character name edited in state 399; it keeps the last entered name between games.
	 */
	static StringBuffer nameBuffer;
	/**
	 * Language names read from the resource files; filled only for the first-run list and set to
	 * null once a language is chosen.
	 */
	static String[] languageNames;
	// File names of the available MIDI tracks that match the various game contexts.
	static String introMusic = "intro.MID";
	static String levelEndMusic = "levelend.MID";
	static String gameOverMusic = "gameover.MID";
	static String inGameMusic = "ingame.MID";
	/**
	 * Current MIDI player, or null; playMusic stops and frees it before starting another.
	 */
	Player musicPlayer;
	/**
	 * The 30 translated strings of the chosen language. The last four are the name-entry character
	 * set, the end text, the text for page 500 and the text for page 800, and the page texts use
	 * '%' to end each line.
	 */
	static String[] strings;

	/**
	 * Assets are loaded before the records because loadRecords may pick the language and move
	 * straight to the splash, which draws images[0] into bufferImage.
	 */
	public JollyCanvas(main midlet) {
		this.midlet = midlet;
		this.random = new Random();
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.highScoreNames = new Vector();
		this.highScores = new Vector();
		this.nameBuffer = new StringBuffer("AAAAAAAA");
		loadAssets();
		loadRecords();
	}

	public void start() {
		// run keeps looping only while gameThread is the thread running it, so replacing or
		// nulling gameThread stops the old loop at the end of its frame.
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	void loadLanguage(int langIndex) {
		// Load the translations for the requested language and stash them into `strings`.
		JollyCanvas.strings = new String[30];
		// A missing or short file throws and the exception is swallowed, leaving the remaining
		// entries of strings null.
		try {
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(
					"/" + "LANG" + langIndex + ".JUTF"));
			// Each language file starts with the language's own name, used only by the first-run
			// list, followed by the 30 strings.
			dis.readUTF();
			for (int i = 0; i < JollyCanvas.strings.length; i++) {
				JollyCanvas.strings[i] = dis.readUTF();
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	void loadRecords() {
		// Load saved high-score/level records and language selection from RecordStore.
		try {
			// The store's records are 1 for the language byte, 2 for high scores and 3 for a saved
			// run; a store with no records means this is the first start.
			recordStore = RecordStore.openRecordStore("Jolly", true);
			if (recordStore.getNumRecords() < 1) {
				Vector vector = new Vector();
				// Read language names until no further language file can be read.
				for (int i = 0; ; i++) {
					// getResourceAsStream returns null for a missing file, so readUTF throws and
					// the scan ends; the number of files read is the number of languages offered.
					try {
						DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(
								"/" + "LANG" + i + ".JUTF"));
						vector.addElement(dis.readUTF());
						dis.close();
					} catch (Exception e) {
						break;
					}
				}
				languageNames = new String[vector.size()];
				for (int i = 0; i < vector.size(); i++) {
					languageNames[i] = (String) vector.elementAt(i);
				}
				vector.removeAllElements();
				// selectionTmp briefly holds the count of placeholder rows and then becomes the
				// highlighted language, 0.
				JollyCanvas.selectionTmp = 6;
				JollyCanvas.state = 0;
				for (int i = 0; i < JollyCanvas.selectionTmp; i++) {
					// Six placeholder entries with score 0 fill the table, so any positive score
					// beats the lowest one at the first game over.
					highScoreNames.addElement(new String("\u7a7a\u7684"));
					highScores.addElement(new Integer(0));
				}
				JollyCanvas.selectionTmp = 0;
			} else {
				byte[] data = recordStore.getRecord(1);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				// Record 1 holds the chosen language index as a single byte.
				loadLanguage(dis.readByte());
				dis.close();
				// A known language skips the list and starts the splash at grey level 255.
				state = 1;
				selectionTmp = 255;
				// RecordStore.getRecord returns null for a record stored with no data, which is
				// how saveRecords marks an empty table or no saved run.
				byte[] highscore = recordStore.getRecord(2);
				if (highscore != null) {
					dis = new DataInputStream(new ByteArrayInputStream(highscore));
					try {
						// Name and score pairs are read until the end of the data makes a read
						// throw.
						while (true) {
							highScoreNames.addElement(dis.readUTF());
							highScores.addElement(new Integer(dis.readInt()));
						}
					} catch (Exception e) {
						dis.close();
					}
				}
				byte[] savedRun = recordStore.getRecord(3);
				if (savedRun != null) {
					dis = new DataInputStream(new ByteArrayInputStream(savedRun));
					// A saved run restores the level, lives and score and preselects the menu's
					// continue item; the map itself is loaded later, when continue is chosen.
					levelNumber = dis.readInt();
					livesLeft = dis.readInt();
					score = dis.readInt();
					menuIndex = 1;
				}
			}
		} catch (Exception e) {
		}
	}

	public void saveRecords() {
		// Persist high scores and save game state into RMS.
		try {
			// Record 2 is rewritten as the whole table of (UTF name, int score) pairs, or emptied
			// when the table has no rows.
			if (highScoreNames.size() != 0) {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(byteStream);
				for (int i = 0; i < highScoreNames.size(); i++) {
					dos.writeUTF((String) highScoreNames.elementAt(i));
					dos.writeInt(((Integer) highScores.elementAt(i)).intValue());
				}
				dos.close();
				byte[] data = byteStream.toByteArray();
				recordStore.setRecord(2, data, 0, data.length);
				byteStream.close();
			} else {
				recordStore.setRecord(2, new byte[0], 0, 0);
			}
			// Record 3 is written only while a run is in progress (livesLeft of 0 or more);
			// otherwise it is emptied so that the next start offers no continue.
			if (livesLeft > -1) {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(byteStream);
				dos.writeInt(levelNumber);
				dos.writeInt(livesLeft);
				dos.writeInt(score);
				dos.close();
				byte[] data = byteStream.toByteArray();
				recordStore.setRecord(3, data, 0, data.length);
				byteStream.close();
			} else {
				recordStore.setRecord(3, new byte[0], 0, 0);
			}
			// The store is closed here, so record calls made after this throw and are caught.
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	protected void keyPressed(int keyCode) {
		// Both soft keys count as FIRE, and lastKeyCode keeps the raw code so play can still tell
		// the right soft key (-7) apart.
		if (keyCode == -6 || keyCode == -7) {
			gameAction = FIRE;
		} else {
			gameAction = getGameAction(keyCode);
		}
		lastKeyCode = keyCode;
	}

	protected void keyReleased(int keyCode) {
		// Release clears both values, so an action that updateGame does not consume stays active
		// every frame until the key is let go.
		gameAction = 0;
		lastKeyCode = 0;
	}

	public void run() {
		Thread currentThread = Thread.currentThread();
		try {
			Thread.sleep(200);
		} catch (Exception e) {
		}
		// At 20 frames per second each frame gets 50 ms.
		int frameLimit = 1000 / this.frameRate;
		while (this.gameThread == currentThread) { // Main game loop: run update/draw, then sleep to maintain frame rate.
			long startTime = System.currentTimeMillis();
			// An exception in one frame is dropped, and the loop goes on with the next frame.
			try {
				updateGame();
			} catch (Exception ex) {
			}
			sleepFrame(currentThread, startTime, frameLimit);
		}
	}

	// Fixed point scale: 1000 = 1 pixel
	public void updateGame() { // Update current screen state, apply scene transitions, and handle input.
		// A nonzero transitionSpeed runs the letterbox wipe. wipeHeight grows by 7 per frame
		// until the top and bottom bars meet at 104 (half of 208), which takes about 15 frames.
		// The next screen is then set up, state is switched and the sign flips so the bars open
		// again. Input is thrown away for the whole wipe.
		if (transitionSpeed != 0) {
			if (transitionSpeed > 0) {
				wipeHeight += transitionSpeed;
				if (wipeHeight > 104) {
					wipeHeight = 104;
					// Work that needs the bars shut is done here for each target screen; the state
					// switch itself follows the switch statement.
					switch (nextState) {
						// Name entry starts with the cursor on the first letter and the clouds
						// mid-screen; menuIndex goes back to the first menu item.
						case 399:
							scrollX = 88000;
							timer = 44000;
							selectionTmp = 0;
							subSelection = 0;
							menuIndex = 0;
							break;

						case 400:
						case 500:
						case 800:
							selectionTmp = 25;
							subSelection = 208;
							scrollX = 88000;
							timer = 44000;
							break;

						// Continue: when no map is loaded (a run restored from record 3), the
						// loading screen is painted at once through serviceRepaints before the
						// slow loadLevel. nextState then becomes 199 so the intro drop runs; a map
						// already in memory is resumed as it was.
						case 200:
							if (tileIds == null) {
								state = 198;
								repaint();
								serviceRepaints();
								loadLevel(levelNumber);
								drawTiles(0);
								nextState = 199;
							}
							playMusic(inGameMusic, -1);
							break;

						// Entering a level from the menu or after a finished level reloads the
						// map. A new game (menu item 0) also resets the score, while moving on to
						// the next level keeps it.
						case 199:
							if (state == 10 || state == 201) {
								if (state == 10 && menuIndex == 0) {
									score = 0;
								}
								state = 198;
								repaint();
								serviceRepaints();
                                loadLevel(levelNumber);
                                playMusic(inGameMusic, -1);
                                // loadLevel sets state 210 when no map file exists for
                                // levelNumber, i.e. after the last level; the end text scroll is
                                // then set up and the wipe leads to 210 instead.
                                if (state == 210) {
                                    selectionTmp = 25;
                                    subSelection = 208;
                                    scrollX = 88000;
                                    timer = 44000;
                                    nextState = 210;
                                    break;
                                }
                                drawTiles(0);
                            } else if (state == 202) {
                            	// Time ran out, so a life is spent and the player restarts at the
                            	// level start without reloading the map. Collected flowers and
                            	// removed enemies stay gone, while the time goes back to
                            	// levelTime.
                            	livesLeft--;
                            	if (livesLeft >= 0) {
                            		objects[playerIndex][1] = 11;
                            		objects[playerIndex][2] = startX;
                            		objects[playerIndex][3] = startY;
                            		objects[playerIndex][5] = 0;
                            		facing = 0;
                            		jumping = 0;
                            		falling = 0;
                            		objects[playerIndex][8] = 0;
                            		objects[playerIndex][9] = 0;
                            		objects[playerIndex][10] = 0;
                            		timeLeft = levelTime;
                            		timeText = "" + timeLeft;
                            		updateCamera();
                            		// This makes y equal cameraY, the top of the view, so state
                            		// 199 drops the player down to startY.
                            		objects[playerIndex][3] -= (objects[playerIndex][3] - cameraY);
                            		drawTiles(0);
                            		playMusic(inGameMusic, -1);
                            	} else {
                            		playMusic(gameOverMusic, -1);
                            	}
                            }
                            break;

						// Only the menu's exit item sets 666; the app is destroyed once the screen
						// is black.
						case 666:
                            midlet.destroyApp(false);
                            break;
					}

                    // The new state takes over while the bars are shut, and the sign flip starts
                    // opening them.
                    state = nextState;
                    transitionSpeed = -transitionSpeed;
                }
            } else {
                // Opening phase: the bars shrink 7 px per frame, and the wipe ends when they are
                // gone, so only then does the new screen's own logic run.
                wipeHeight += transitionSpeed;
                if (wipeHeight <= 0) {
                    state = nextState;
                    transitionSpeed = 0;
                }
            }
            // Input pressed during the wipe is discarded so it cannot leak into the next screen.
            gameAction = 0;
        } else {
            switch (state) {
                case 0:
                    // UP and DOWN move the highlight with wrap-around, and FIRE picks the
                    // language.
                    switch (gameAction) {
                        case UP:
                            JollyCanvas.selectionTmp--;
                            if (JollyCanvas.selectionTmp < 0) {
                                JollyCanvas.selectionTmp = JollyCanvas.languageNames.length - 1;
                            }
                            break;

                        case DOWN:
                            JollyCanvas.selectionTmp++;
                            if (JollyCanvas.selectionTmp >= JollyCanvas.languageNames.length) {
                                JollyCanvas.selectionTmp = 0;
                            }
                            break;

                        case FIRE:
                            // Choosing a language writes record 1 and adds empty records 2 and 3.
                            // saveRecords later uses setRecord on ids 2 and 3, which needs them to
                            // exist.
                            loadLanguage(JollyCanvas.selectionTmp);
                            try {
                                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                                DataOutputStream dos = new DataOutputStream(byteStream);
                                dos.writeByte(JollyCanvas.selectionTmp);
                                dos.close();
                                byte[] data = byteStream.toByteArray();
                                recordStore.addRecord(data, 0, data.length);
                                recordStore.addRecord(null, 0, 0);
                                recordStore.addRecord(null, 0, 0);
                            } catch (Exception ex) {
                            }
                            // The language list is dropped and the splash starts at grey level
                            // 255.
                            state = 1;
                            selectionTmp = 255;
                            languageNames = null;
                            break;
                    }

                    // Clearing both key values makes each press move the highlight one step.
                    gameAction = 0;
                    lastKeyCode = 0;
                    break;

                case 1:
                    // The splash draws straight into bufferImage, and paint only copies it. Each
                    // fade lasts 16 frames and steps the grey level by 17, since 15 steps of 17
                    // span 0 to 255.
                    switch (subSelection) {
                        // Phase 0 fades the whole screen from white (255) down to black (0).
                        case 0:
                            bufferGraphics.setColor(selectionTmp, selectionTmp, selectionTmp);
                            bufferGraphics.fillRect(0, 0, 176, 208);
                            selectionTmp -= 17;
                            
                            timer++;
                            if (timer == 16) {
                                timer = 0;
                                selectionTmp = 0;
                                subSelection = 1;
                            }
                            break;
                        // Phase 1 shows the first logo on a box that brightens from black to
                        // white.
                        case 1:
                            bufferGraphics.setColor(selectionTmp, selectionTmp, selectionTmp);
                            bufferGraphics.fillRect((176 - images[0].getWidth()) / 2, (208 - images[0].getHeight()) / 2, images[0].getWidth(), images[0].getHeight());
                            bufferGraphics.drawImage(images[0], (176 - images[0].getWidth()) / 2, (208 - images[0].getHeight()) / 2, 20);
                            
                            timer++;
                            selectionTmp += 17;
                            if (timer == 16) {
                                timer = 0;
                                selectionTmp = 255;
                                subSelection = 2;
                            }
                            break;
                        // Phase 2 holds the logo for 16 frames.
                        case 2:
                            timer++;
                            if (timer == 16) {
                                subSelection = 3;
                                timer = 0;
                            }
                            break;
                        // Phase 3 darkens the box again and then replaces images[0] with the
                        // second logo.
                        case 3:
                            bufferGraphics.setColor(selectionTmp, selectionTmp, selectionTmp);
                            bufferGraphics.fillRect((176 - images[0].getWidth()) / 2, (208 - images[0].getHeight()) / 2, images[0].getWidth(), images[0].getHeight());
                            bufferGraphics.drawImage(images[0], (176 - images[0].getWidth()) / 2, (208 - images[0].getHeight()) / 2, 20);
                                                            
	                        timer++;
	                        selectionTmp -= 17;
	                        if (timer == 16) {
	                        	timer = 0;
	                        	loadImage(0, "/nicilogo.png");
	                        	subSelection++;
	                        }
	                        break;
	                        
                        // Phase 4 shows the second logo on white for 35 frames, then loads the
                        // menu logo into images[0] and opens the menu with the intro music.
                        case 4:
                            bufferGraphics.setColor(16777215);
                            bufferGraphics.fillRect(0, 0, 176, 208);
                            bufferGraphics.drawImage(images[0], (176 - images[0].getWidth()) / 2, (208 - images[0].getHeight()) / 2, 20);

                            timer++;
                            if (timer == 35) {
                                timer = 0;
                                selectionTmp = 255;
                                subSelection = 2;
                                loadImage(0, "/logo.png");
                                state = 10;
                                playMusic(introMusic, -1);
                            }
                            break;
                    }
                    break;

                case 10:
                    // Each item acts only on FIRE: 0 new game, 1 continue, 2 sound toggle, 3 music
                    // toggle, 4 high scores, 5 and 6 text pages, 7 exit. The other screens are
                    // reached through the wipe.
                    switch (menuIndex) {
                        case 0:
                            // A new game begins at level 0 with 3 lives; the score is reset during
                            // the wipe.
                            if (gameAction == FIRE) {
                                nextState = 199;
                                levelNumber = 0;
                                livesLeft = 3;
                                transitionSpeed = 7;
                                gameAction = 0;
                            }
                            break;

                        case 1:
                            if (gameAction == FIRE) {
                                nextState = 200;
                                transitionSpeed = 7;
                                gameAction = 0;
                            }
                            break;

                        case 2:
                            if (gameAction == FIRE) {
                                soundEnabled = !soundEnabled;
                                gameAction = 0;
                            }
                            break;

                        case 3:
                            if (gameAction == FIRE) {
                                musicEnabled = !musicEnabled;
                                gameAction = 0;
                                // Turning music off stops the current track, and turning it on
                                // restarts the intro track.
                                if (!musicEnabled) {
                                    playMusic(null, 0);
                                } else {
                                    playMusic(introMusic, -1);
                                }
                            }
                            break;

                        case 4:
                            if (gameAction == FIRE) {
                                nextState = 400;
                                transitionSpeed = 7;
                                gameAction = 0;
                            }
                            break;

                        case 5:
                            if (gameAction == FIRE) {
                                nextState = 500;
                                gameAction = 0;
                                transitionSpeed = 7;
                            }
                            break;

                        case 6:
                            if (gameAction == FIRE) {
                                nextState = 800;
                                gameAction = 0;
                                transitionSpeed = 7;
                            }
                            break;

                        case 7:
                            if (gameAction == FIRE) {
                                gameAction = 0;
                                nextState = 666;
                                transitionSpeed = 7;
                            }
                            break;
                    }

                    // frame counts from 0 to 8 and then jumps back to 0, which moves the menu
                    // arrows.
                    if (frame <= 8) {
                        if (frame == 8) {
                            frame = 0;
                        } else {
                            frame++;
                        }
                    }

                    // RIGHT steps forward with wrap from 7 to 0. Item 1 is skipped while there is
                    // no run to continue, and item 2 is stepped over every time; e.g. from 0 with
                    // no run, both 1 and 2 are passed and the menu lands on 3.
                    if (gameAction == RIGHT) {
                        if (menuIndex == 7) {
                            menuIndex = 0;
                        } else {
                            menuIndex++;
                        }

                        if (menuIndex == 1 && livesLeft < 0) {
                            menuIndex++;
                        }

                        if (menuIndex == 2) {
                            menuIndex++;
                        }

                        gameAction = 0;
                    }

                    // LEFT checks the skips in the reverse order so they chain the same way; e.g.
                    // from 3 with no run, 2 and then 1 are passed and the menu lands on 0.
                    if (gameAction == LEFT) {
                        if (menuIndex == 0) {
                            menuIndex = 7;
                        } else {
                            menuIndex--;
                        }

                        if (menuIndex == 2) {
                            menuIndex--;
                        }

                        if (menuIndex == 1 && livesLeft < 0) {
                            menuIndex--;
                        }

                        gameAction = 0;
                    }
                    break;

                case 199:
                    // Enemies keep moving during the drop, and the player is held in the falling
                    // frame with the hurt timer cleared.
                    updateObjects();
                    objects[playerIndex][10] = 0;
                    // The intro drop lowers the player 3 px per frame until startY.
                    objects[playerIndex][3] += 3000;
                    objects[playerIndex][1] = 16;
                    objects[playerIndex][5] = 0;
                    if (objects[playerIndex][3] >= startY) {
                        objects[playerIndex][3] = startY;
                        objects[playerIndex][1] = 11;
                        objects[playerIndex][5] = 0;
                        state = 200;
                    }
                    gameAction = 0;
                    lastKeyCode = 0;
                    break;

                case 200:
                    // The right soft key leaves play for the menu with continue selected. The
                    // loaded map and objects stay in memory, so continue resumes at the same spot.
                    if (lastKeyCode == -7) {
                        nextState = 10;
                        menuIndex = 1;
                        transitionSpeed = 7;
                        gameAction = 0;
                        lastKeyCode = 0;
                    } else {
                        // timeLeft drops by one each time tickCounter passes 20, which is about
                        // every 21 frames.
                        tickCounter++;
                        if (tickCounter > 20) {
                            timeLeft--;
                            // When time passes 0, the result panel opens from height 1 and the
                            // level-end track plays once; the rest of this frame's play is
                            // skipped.
                            if (timeLeft <= -1) {
                                state = 202;
                                scrollX = 1;
                                gameAction = 0;
                                playMusic(levelEndMusic, 1);
                                break;
                            }
                            timeText = "" + timeLeft;
                            tickCounter = 0;
                        }

                        // hurtFrame keeps the hurt sprite so its 18..20 cycle can continue
                        // below. While player[10] is positive, all input is dropped.
                        int hurtFrame = 0;
                        if (objects[playerIndex][10] <= 0) {
                            switch (gameAction) {
                                case LEFT:
                                    handlePlayerAction(4);
                                    jumpHeld = 0;
                                    break;

                                case RIGHT:
                                    handlePlayerAction(6);
                                    jumpHeld = 0;
                                    break;

                                default:
                                    // Number keys 1 and 3 step diagonally: they move left or right
                                    // and then act as UP, which starts or extends a jump in the
                                    // same frame.
                                    if (lastKeyCode == KEY_NUM1) {
                                        handlePlayerAction(4);
                                        gameAction = UP;
                                    } else if (lastKeyCode == KEY_NUM3) {
                                        handlePlayerAction(6);
                                        gameAction = UP;
                                    }
                                    break;
                            }

                            // Holding UP while rising raises jumpPower by 1000 per frame up to
                            // 10000 and resets the velocity to it, so a longer press gives a
                            // higher jump. E.g. one held frame gives -6000, which updateJump turns
                            // into -5000 and a 5 px rise. LEFT, RIGHT or releasing all keys clears
                            // jumpHeld, which ends the boost.
                            if (gameAction == UP && jumping == 1 && jumpPower < 10000 && jumpHeld == 1) {
                                jumpPower += 1000;
                                jumpVelocity = jumpPower * -1;
                                jumpHeld = 1;
                            } else if (gameAction == UP && jumping != 1 && jumpStarted == 0) {
                                jumpStarted = 1;
                                jumpHeld = 1;
                                jumpPower = 5000;
                                handlePlayerAction(2);
                            }
                        } else {
                            hurtFrame = objects[playerIndex][1];
                            gameAction = 0;
                            lastKeyCode = 0;
                        }

                        // updateJump and updateFall see the platformContact from the updateObjects
                        // call at the end of the previous frame. updateObjects below then
                        // recomputes it for the next one.
                        updateJump();
                        updateFall();

                        // With no key held and no vertical motion, jumping is allowed again and
                        // the standing frame 11 is shown.
                        if (gameAction == 0 && lastKeyCode == 0 && jumping == 0 && falling == 0) {
                            jumpStarted = 0;
                            lastAction = 0;
                            objects[playerIndex][1] = 11;
                            if (facing == 6) {
                                objects[playerIndex][5] = 0;
                            }
                            if (facing == 4) {
                                objects[playerIndex][5] = 8192;
                            }
                        }

                        if (gameAction == 0 && lastKeyCode == 0 && jumping == 1) {
                            jumpHeld = 0;
                        }

                        // The hurt countdown set by checkCollision ticks down here while the
                        // sprite cycles 18, 19, 20. When it ends, the standing frame returns,
                        // mirrored if the player last faced left, and the keys are cleared.
                        if (objects[playerIndex][10] > 0) {
                            if (--objects[playerIndex][10] <= 0) {
                                objects[playerIndex][1] = 11;
                                if (facing == 1) {
                                    objects[playerIndex][5] = 8192;
                                } else {
                                    objects[playerIndex][5] = 0;
                                }
                                lastKeyCode = 0;
                                gameAction = 0;
                            } else {
                                objects[playerIndex][5] = 0;
                                objects[playerIndex][1] = hurtFrame;
                                objects[playerIndex][1]++;
                                if (objects[playerIndex][1] > 20) {
                                    objects[playerIndex][1] = 18;
                                }
                            }
                        }

                        // Enemy moves, pickups, hits and the platform contact for the next frame
                        // are worked out here, after the player has moved.
                        updateObjects();
                    }
                    break;

                case 201:
                    // The panel opens 7 px per frame up to a half-height of four font lines, and
                    // input is ignored until then.
                    if (scrollX < font.getHeight() * 4) {
                        scrollX += 7;
                        gameAction = 0;
                        lastKeyCode = 0;
                    } else {
                        scrollX = font.getHeight() * 4;
                        // Any key then adds the bonus and goes to the next level's intro: 25 per
                        // flower and 10 per second left, e.g. 6 flowers and 40 s add 150 + 400 =
                        // 550.
                        if (lastKeyCode != 0) {
                            score += flowersPicked * 25;
                            score += timeLeft * 10;
                            levelNumber++;
                            nextState = 199;
                            transitionSpeed = 7;
                            gameAction = 0;
                        }
                    }
                    break;

                case 202:
                    if (scrollX < font.getHeight() * 4) {
                        scrollX += 7;
                        gameAction = 0;
                        lastKeyCode = 0;
                    } else {
                        scrollX = font.getHeight() * 4;
                        if (lastKeyCode != 0) {
                            // If a life remains, the wipe leads to 199, whose preparation spends
                            // the life and puts the player back at the level start.
                            if (livesLeft - 1 >= 0) {
                                nextState = 199;
                                transitionSpeed = 7;
                            } else {
                                // On the last life, livesLeft becomes -1 so no run is saved, and
                                // the flower bonus is added without a time bonus. Name entry
                                // follows if the table has room or the score beats its last and
                                // lowest entry; e.g. with a lowest entry of 300, a score of 450
                                // qualifies and 300 does not.
                                livesLeft--;
                                playMusic(gameOverMusic, -1);
                                score += flowersPicked * 25;
                                if (highScores.size() < 6 && score > 0) {
                                    nextState = 399;
                                } else if (score > 0 && ((Integer) highScores.elementAt(highScores.size() - 1)).intValue() < score) {
                                    nextState = 399;
                                    selectionTmp = 0;
                                } else {
                                    nextState = 10;
                                }
                                transitionSpeed = 7;
                                menuIndex = 0;
                            }
                            gameAction = 0;
                        }
                    }
                    break;

                case 203:
                    // Pickup pose: frame 48, then 49, then back to standing and play. The pause
                    // lasts three updates, during which enemies keep moving and the clock stands
                    // still.
                    switch (objects[playerIndex][1]) {
                        case 48:
                            objects[playerIndex][1] = 49;
                            break;

                        case 49:
                            objects[playerIndex][1] = 11;
                            state = 200;
                            break;

                        default:
                            objects[playerIndex][1] = 48;
                            break;
                    }
                    updateObjects();
                    break;

                case 400:
                    // Without FIRE, the high score screen falls through and runs the scroll below
                    // as well, so its clouds drift twice as fast.
                    scrollX += 1000;
                    timer += 1300;
                    if (gameAction == FIRE) {
                        nextState = 10;
                        gameAction = 0;
                        transitionSpeed = 7;
                        break;
                    }
                    // falls through: the scrolling and key handling below run as well

                case 210:
                case 500:
                case 800:
                    scrollX += 1000;
                    timer += 1300;
                    // UP moves the text down one line until its top is back at 25 px. DOWN moves
                    // it up only while paint reported the last line ending more than one line
                    // height above the bottom edge at 208 px.
                    switch (gameAction) {
                        case UP:
                            if (selectionTmp < 25) {
                                selectionTmp += font.getHeight();
                            }
                            break;

                        case DOWN:
                            if (subSelection + font.getHeight() > 208) {
                                selectionTmp -= font.getHeight();
                            }
                            break;

                        case FIRE:
                            // FIRE returns to the menu, except on the end screen, where the
                            // finished run is dropped and name entry follows.
                            if (state != 210) {
                                nextState = 10;
                            } else {
                                nextState = 399;
                                livesLeft = -1;
                            }
                            gameAction = 0;
                            transitionSpeed = 7;
                            break;
                    }
                    break;

                case 399:
                    scrollX += 1000;
                    timer += 1300;
                    // The character set is strings[strings.length - 4], and subSelection is the
                    // index of the current letter in it.
                    switch (gameAction) {
                        case UP:
                            // UP and DOWN step through the set with wrap-around and write the new
                            // letter at the cursor.
                            subSelection--;
                            if (subSelection < 0) {
                                subSelection = strings[strings.length - 4].length() - 1;
                            }
                            nameBuffer.setCharAt(selectionTmp, strings[strings.length - 4].charAt(subSelection));
                            break;

                        case LEFT:
                            // LEFT and RIGHT move the cursor over the 8 letters with wrap-around
                            // and look up the new letter's index in the set; if the letter is not
                            // in the set, subSelection keeps its old value.
                            selectionTmp--;
                            if (selectionTmp < 0) {
                                selectionTmp = nameBuffer.length() - 1;
                            }
                            charCode = nameBuffer.charAt(selectionTmp);
                            for (int i = 0; i < strings[strings.length - 4].length(); i++) {
                                if (strings[strings.length - 4].charAt(i) == charCode) {
                                    subSelection = i;
                                    break;
                                }
                            }
                            break;

                        case RIGHT:
                            selectionTmp++;
                            if (selectionTmp >= nameBuffer.length()) {
                                selectionTmp = 0;
                            }
                            charCode = nameBuffer.charAt(selectionTmp);
                            for (int i = 0; i < strings[strings.length - 4].length(); i++) {
                                if (strings[strings.length - 4].charAt(i) == charCode) {
                                    subSelection = i;
                                    break;
                                }
                            }
                            break;

                        case DOWN:
                            subSelection++;
                            if (subSelection >= strings[strings.length - 4].length()) {
                                subSelection = 0;
                            }
                            nameBuffer.setCharAt(selectionTmp, strings[strings.length - 4].charAt(subSelection));
                            break;

                        case FIRE:
                            // The new entry goes before the first score lower than it, so ties
                            // rank after older entries, and a seventh row is dropped. E.g. with
                            // scores 500, 300, 300, a new 300 is inserted at index 3.
                            charCode = 0;
                            if (highScores.size() == 0) {
                                highScoreNames.addElement(nameBuffer.toString());
                                highScores.addElement(new Integer(score));
                            } else {
                                while (charCode < highScores.size() && ((Integer) highScores.elementAt(charCode)).intValue() >= score) {
                                    charCode++;
                                }
                                highScoreNames.insertElementAt(nameBuffer.toString(), charCode);
                                highScores.insertElementAt(new Integer(score), charCode);
                                if (highScoreNames.size() == 7) {
                                    highScoreNames.removeElementAt(6);
                                    highScores.removeElementAt(6);
                                }
                            }
                            // The score is used up and the high score table is shown next.
                            score = 0;
                            nextState = 400;
                            transitionSpeed = 7;
                            gameAction = 0;
                            break;
                    }
                    break;
            }
        }

        // repaint followed by serviceRepaints makes paint run for this frame before updateGame
        // returns, so drawing and updating take turns.
        repaint();
        serviceRepaints();
    }

    /**
     * Draws the result panel, a rounded box 142 px wide centred on y 104 whose half-height is
     * scrollX. Once the box is fully open (four font lines), it draws a rotated arrow below it and
     * returns true, and only then does the caller add the text.
     */
    final boolean drawPanel(Graphics g,DirectGraphics dg) {
        g.setColor(14147839);
        g.fillRoundRect(17, 104 - scrollX, 142, scrollX * 2, 10, 10);
        g.setColor(589955);
        g.drawRoundRect(17, 104 - scrollX, 142, scrollX * 2, 10, 10);
        if (scrollX >= font.getHeight() * 4) {
            dg.drawImage(images[8], 88, 104 + scrollX, 3, 90);
            return true;
        }
        return false;
    }

    public void paint(Graphics g) { // Render clipped list-based screen (startup, menus, info pages).
        int x;
        int y;
        String s = null;
        // During a wipe, everything is clipped to the open band between the bars, which are filled
        // in black at the end.
        g.setClip(0, 0, 176, 208);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        if (transitionSpeed != 0) {
            g.setClip(0, wipeHeight, 176, 208 - wipeHeight * 2);
        }

        switch (state) {
        case 0:
            // Language selection list - highlights current index and shows translated menu items.
            g.setFont(font);
            // The list is centred vertically, with x reused as the line height; the chosen entry
            // is drawn red (0xFF0000) and the rest black.
            x = font.getHeight();
            y = (208 - x * languageNames.length) / 2;
            for (int i = 0; i < languageNames.length; i++) {
                if (selectionTmp == i) {
                    g.setColor(16711680);
                } else {
                    g.setColor(0);
                }

                g.drawString(languageNames[i], 88, y + i * x, 17);
            }
            break;

        case 1:
            g.drawImage(bufferImage, 0, 0, 20);
            break;

        case 10:
            // Draw menu background, logo, and the current menu option between its arrows.
            g.setFont(font);
            g.setColor(16777215);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(images[0], 88, 0, Graphics.TOP | Graphics.HCENTER);
            // While the bars move, only the background and the logo are drawn.
            if (transitionSpeed != 0) {
                break;
            }

            // When a run is in progress, strings[10] is shown in the middle.
            if (livesLeft >= 0) {
                g.setColor(0);
                drawOutlinedText(g, strings[10], 88, 104, 17);
            }

            switch (menuIndex) {
            case 0:
                // Item 0's label changes when a run exists, and items 2 and 3 append strings[9] or
                // strings[8] for off or on.
                s = livesLeft >= 0 ? strings[11] : strings[0];
                break;

            case 1:
                s = strings[1];
                break;

            case 2:
                s = strings[2];
                if (!soundEnabled) {
                    s = s + strings[9];
                } else {
                    s = s + strings[8];
                }
                break;

            case 3:
                s = strings[3];
                if (!musicEnabled) {
                    s = s + strings[9];
                } else {
                    s = s + strings[8];
                }
                break;

            case 4:
                s = strings[4];
                break;

            case 5:
                s = strings[5];
                break;

            case 6:
                s = strings[6];
                break;

            case 7:
                s = strings[7];
                break;
            }
            drawOutlinedText(g, s, 88, 193, 33);
            // The two arrows beside the label both move toward it by frame, 0 to 8 px.
            g.drawImage(images[8], 8 + frame, 193 - font.getBaselinePosition() / 2, 3);
            g.drawImage(images[9], 168 + frame * -1, 193 - font.getBaselinePosition() / 2, 3);
            g.drawImage(images[3], 88, 206, Graphics.HCENTER | Graphics.BOTTOM);
            break;

        case 198:
            // The loading screen paints the whole screen black with strings[12] and then restores
            // the wipe clip; the bar drawing at the end skips this state.
            g.setClip(0, 0, 176, 208);
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(16777215);
            g.setFont(font);
            drawOutlinedText(g, strings[12], 88, 188, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, wipeHeight, 176, 208 - wipeHeight * 2);
            break;

        case 199:
            // Level intro: draw the level with its sprites and the level title.
            g.drawImage(bufferImage, offsetX, offsetY, 20);
            // scrollCamera can take cameraY below 0 when the player moves up. The band of
            // -cameraY/1000 px above the map is then filled with repeated background images.
            if (cameraY < 0) {
                g.setClip(0, 0, 176, -cameraY / 1000);
                for (x = 0; x < 176; x += backgroundImage.getWidth()) {
                    g.drawImage(backgroundImage, x, 0, Graphics.TOP | Graphics.LEFT);
                }

                g.setClip(0, wipeHeight, 176, 208 - wipeHeight * 2);
            }

            drawObjects(g, dg);
            if (transitionSpeed != 0) {
                break;
            }

            g.setFont(font);
            // The intro shows strings[25] followed by the level number counted from 1.
            drawOutlinedText(g, strings[25] + (levelNumber + 1), 88, 104, Graphics.TOP | Graphics.HCENTER);
            break;

        case 200:
        case 203:
            // Main gameplay screen: draw in-level tiles, sprites, and the HUD overlay.
            g.drawImage(bufferImage, offsetX, offsetY, 20);
            if (cameraY < 0) {
                g.setClip(0, 0, 176, -cameraY / 1000);
                for (x = 0; x < 176; x += backgroundImage.getWidth()) {
                    g.drawImage(backgroundImage, x, 0, Graphics.TOP | Graphics.LEFT);
                }

                g.setClip(0, wipeHeight, 176, 208 - wipeHeight * 2);
            }

            drawObjects(g, dg);
            if (transitionSpeed != 0) {
                break;
            }

            // HUD: a rotated arrow in the lower right, the lives icon and count at the top left,
            // the clock right-aligned at x 78 with the seconds, and the score right-aligned at x
            // 175. scoreText is set in loadLevel, so it shows the score from the start of the
            // level.
            dg.drawImage(images[8], 174, 206, 40, 90);
            g.drawImage(images[1], 0, 0, 20);
            g.drawImage(images[2], 78, 0, 24);

            drawDigits(g, "" + livesLeft, images[1].getWidth(), 3, 0);
            drawDigits(g, timeText, 79, 1, 0);
            drawDigits(g, scoreText, 175, 1, 2);
            break;

        case 201:
            // Level complete: show the panel with the collected and time bonus tally.
            g.setFont(font);
            g.drawImage(bufferImage, offsetX, offsetY, 20);
            if (cameraY < 0 && transitionSpeed == 0) {
                g.setClip(0, 0, 176, -cameraY / 1000);
                for (x = 0; x < 176; x += backgroundImage.getWidth()) {
                    g.drawImage(backgroundImage, x, 0, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, wipeHeight, 176, 208 - wipeHeight * 2);
            }

            drawObjects(g, dg);
            if (drawPanel(g, dg) && transitionSpeed == 0) {
            	// selectionTmp is overwritten with the font height here, and the lines are placed
            	// around y 104 in steps of it.
            	selectionTmp = font.getHeight();
                drawOutlinedText(g, strings[14], 88, 104 - selectionTmp * 3 - (selectionTmp / 2), Graphics.TOP | Graphics.HCENTER);
                g.setColor(6719743);
                g.drawString(strings[15], 88, 104 - selectionTmp * 2, Graphics.TOP | Graphics.HCENTER);
                g.setColor(589955);
                // The flower bonus line reads like 6x25=150.
                g.drawString("" + flowersPicked + "x" + 25 + "=" + flowersPicked*25, 88, 104 - selectionTmp + (selectionTmp / 2), Graphics.TOP | Graphics.HCENTER);
                g.setColor(6719743);
                g.drawString(strings[16], 88, 104 + selectionTmp, Graphics.TOP | Graphics.HCENTER);
                g.setColor(589955);
                g.drawString("" + timeLeft + "x" + 10 + "=" + timeLeft*10, 88, 104 + selectionTmp * 2 + (selectionTmp / 2), Graphics.TOP | Graphics.HCENTER);
            }
            break;

        case 202:
            // Time ran out: show the lives left, or the final tally when no lives remain.
            g.setFont(font);
            g.drawImage(bufferImage, offsetX, offsetY, 20);
            if (cameraY < 0 && transitionSpeed == 0) {
                g.setClip(0, 0, 176, -cameraY / 1000);
                for (x = 0; x < 176; x += backgroundImage.getWidth()) {
                    g.drawImage(backgroundImage, x, 0, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, wipeHeight, 176, 208 - wipeHeight * 2);
            }

            drawObjects(g, dg);
            if (drawPanel(g, dg) && transitionSpeed == 0) {
            	selectionTmp = font.getHeight();
                // With a life left, the panel shows the lives remaining after this loss (livesLeft
                // - 1), because the life is spent later, during the wipe.
                if (livesLeft - 1 >= 0) {
                    drawOutlinedText(g, strings[17], 88, 104 - selectionTmp * 3 - (selectionTmp / 2), Graphics.TOP | Graphics.HCENTER);
                    drawOutlinedText(g, strings[18], 88, 104 - selectionTmp, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(images[1], 89, 104 + selectionTmp, 24);
                    drawDigits(g, "" + (livesLeft - 1), 92, 104 + selectionTmp + 3, 0);
                } else {
                    drawOutlinedText(g, strings[19], 88, 104 - selectionTmp * 3, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(6719743);
                    g.drawString(strings[15], 88, 104 - selectionTmp, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(589955);
                    g.drawString("" + flowersPicked + "x" + 25 + "=" + flowersPicked*25, 88, 104 + selectionTmp / 2, Graphics.TOP | Graphics.HCENTER);
                }
            }
            break;

        case 210: {
            // End screen: draw the closing picture and its scrolling outlined text.
            g.drawImage(images[50], 0, 0, Graphics.TOP | Graphics.LEFT);
            if (transitionSpeed != 0) {
                break;
            }

            g.setFont(font);
            drawOutlinedText(g, strings[24], 88, 6, 17);
            // The end text is split at each '%'. A line is drawn when its bottom is below 25 px,
            // and text after the last '%' is never drawn. subSelection ends as the y below the
            // last processed line, which updateGame reads to allow DOWN.
            s = strings[strings.length - 3];

            // The text is clipped to the area between the title and the footer line.
            g.setClip(0, 6 + font.getHeight(), 176, 208 - (6 + font.getHeight() * 2) - 1);
            g.setColor(170);
            charCode = s.length();
            int endLineStart = 0;
            int endLineY = selectionTmp;
            int endLineH = font.getHeight();
            for (int i = 0; i < charCode; i++) {
                if (s.charAt(i) == '%') {
                    if (endLineY + endLineH > 25) {
                        drawOutlinedText(g, s.substring(endLineStart, i), 88, endLineY, Graphics.TOP | Graphics.HCENTER);
                    }
                    endLineY += endLineH;
                    endLineStart = i + 1;
                    subSelection = endLineY;
                    if (endLineY > 208) {
                        break;
                    }
                }
            }

            g.setClip(0, 208 - font.getHeight() - 1, 176, font.getHeight() + 1);
            drawOutlinedText(g, strings[13], 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
            // Arrows appear only when the text can scroll further up or down, using the same tests
            // as updateGame.
            if (selectionTmp < 25) {
            	dg.drawImage(images[9], 78, 203, 3, 90);
            }
            if (subSelection + font.getHeight() > 208) {
            	dg.drawImage(images[8], 98, 203, 3, 90);
            }
            break;
        }

        case 399:
            // High score name entry: draws the reached score and the editable name with cursor arrows.
            for (x = 0; x < 176; x += backgroundImage.getWidth()) {
                g.drawImage(backgroundImage, x, 0, Graphics.TOP | Graphics.LEFT);
            }

            // Five clouds drift right at different rates. Each x is a scroll value in pixels taken
            // modulo the screen width plus k cloud widths, minus k widths, so the cloud wraps back
            // in from beyond the left edge. E.g. with width 40, k 1 and scrollX 300000: 300 mod
            // 216 = 84, minus 40 gives x 44.
            x = images[10].getWidth();
            g.drawImage(images[10], scrollX / 1000 % (176 + x) - x, 5, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], timer / 1000 % (176 + x * 4) - x * 4, 52, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], (scrollX + timer) / 2000 % (176 + x * 2) - x * 2, 104, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], timer / 1000 % (176 + x + x / 2) - (x + x / 2), 156, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], scrollX / 1000 % (176 + x * 3) - x * 3, 188, Graphics.TOP | Graphics.LEFT);

            if (transitionSpeed != 0) {
                break;
            }

            g.setFont(font);
            drawOutlinedText(g, strings[23], 88, 6, 17);
            x = font.getHeight();
            x += 10;
            g.setColor(170);
            g.drawString(strings[21], 88, x, 17);
            x += font.getHeight() * 2;
            g.drawString("" + score, 88, x, 17);
            x += font.getHeight() * 2;
            g.drawString(strings[22], 88, x, 17);
            x += font.getHeight() * 2;
            // The name is drawn letter by letter at the width of 'W' and centred as eight 'W's, so
            // the cursor arrows line up with any letter.
            textX = (176 - font.stringWidth("WWWWWWWW")) / 2;
            int nameLen = nameBuffer.length();
            int charW = font.charWidth('W');
            for (int i = 0; i < nameLen; i++) {
                g.drawChar(nameBuffer.charAt(i), textX + charW * i, x, 20);
            }

            g.drawString(strings[20], 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
            // Arrows are drawn above and below the letter at the cursor.
            dg.drawImage(images[9], textX + font.charWidth('W') * selectionTmp, x - font.getHeight() / 2, 6, 90);
            dg.drawImage(images[8], textX + font.charWidth('W') * selectionTmp, x + font.getHeight() + font.getHeight() / 2, 6, 90);
            break;

        case 400:
        	// High score screen: render background scroll and the leaderboard text.
            for (x = 0; x < 176; x += backgroundImage.getWidth()) {
                g.drawImage(backgroundImage, x, 0, Graphics.TOP | Graphics.LEFT);
            }

            x = images[10].getWidth();
            g.drawImage(images[10], scrollX / 1000 % (176 + x) - x, 5, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], timer / 1000 % (176 + x * 4) - x * 4, 52, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], (scrollX + timer) / 2000 % (176 + x * 2) - x * 2, 104, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], timer / 1000 % (176 + x + x / 2) - (x + x / 2), 156, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], scrollX / 1000 % (176 + x * 3) - x * 3, 188, Graphics.TOP | Graphics.LEFT);

            if (transitionSpeed != 0) {
                break;
            }

            g.setFont(font);
            drawOutlinedText(g, strings[4], 88, 6, 17);
            g.setColor(170);
            // Rows are 1.25 font heights apart, with rank and name on the left and the score on
            // the right.
            y = font.getHeight() + font.getHeight() / 4;
            for (int i = 0; i < highScoreNames.size(); i++) {
                g.drawString("" + (i + 1) + " " + highScoreNames.elementAt(i), 5, 6 + y + i * y, Graphics.LEFT | Graphics.TOP);
                g.drawString(highScores.elementAt(i).toString(), 171, 6 + y + i * y, Graphics.RIGHT | Graphics.TOP);
            }

            g.drawString(strings[20], 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
            break;

        case 500:
        case 800:
            // "How to play" or about screens: unpack the relevant text and render it with menu buttons.
            for (x = 0; x < 176; x += backgroundImage.getWidth()) {
                g.drawImage(backgroundImage, x, 0, Graphics.TOP | Graphics.LEFT);
            }

            x = images[10].getWidth();
            g.drawImage(images[10], scrollX / 1000 % (176 + x) - x, 5, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], timer / 1000 % (176 + x * 4) - x * 4, 52, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], (scrollX + timer) / 2000 % (176 + x * 2) - x * 2, 104, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], timer / 1000 % (176 + x + x / 2) - (x + x / 2), 156, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[10], scrollX / 1000 % (176 + x * 3) - x * 3, 188, Graphics.TOP | Graphics.LEFT);

            if (transitionSpeed != 0) {
                break;
            }

            g.setFont(font);

            // Page 500 uses strings[5] as its title and page 800 uses strings[6], each with its
            // own text from the end of strings.
            if (state == 500) {
                s = strings[5];
            } else if (state == 800) {
                s = strings[6];
            } else {
                s = strings[24];
            }
            drawOutlinedText(g, s, 88, 6, 17);

            if (state == 500) {
                s = strings[strings.length - 2];
            } else if (state == 800) {
                s = strings[strings.length - 1];
            } else {
                s = strings[strings.length - 3];
            }

            g.setClip(0, 6 + font.getHeight(), 176, 208 - (6 + font.getHeight() * 2) - 1);
            g.setColor(170);
            charCode = s.length();
            int lineStart = 0;
            int lineY = selectionTmp;
            int lineH = font.getHeight();
            // Lines are split at '%' as on the end screen, but drawn as plain text instead of
            // outlined.
            for (int i = 0; i < charCode; i++) {
                if (s.charAt(i) == '%') {
                    if (lineY + lineH > 25) {
                        g.drawSubstring(s, lineStart, i - lineStart, 88, lineY, Graphics.TOP | Graphics.HCENTER);
                    }
                    lineY += lineH;
                    lineStart = i + 1;
                    subSelection = lineY;
                    if (subSelection > 208) {
                        break;
                    }
                }
            }

            g.setClip(0, 208 - font.getHeight() - 1, 176, font.getHeight() + 1);
            g.drawString(strings[13], 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
            if (selectionTmp < 25) {
            	dg.drawImage(images[9], 78, 203, 3, 90);
            }
            if (subSelection + font.getHeight() > 208) {
            	dg.drawImage(images[8], 98, 203, 3, 90);
            }

            break;
        }

        // The bars are drawn last, on a full clip, over whatever the screen drew.
        if (transitionSpeed != 0 && state != 198) {
            g.setClip(0, 0, 176, 208);
            g.setColor(0);
            g.fillRect(0, 0, 176, wipeHeight);
            g.fillRect(0, 208 - wipeHeight, 176, wipeHeight);
        }
    }

    public void updateObjects() {
        // Update and animate all active sprites: enemy motion, collisions, and frames.
        int[] player = objects[playerIndex];
        // Reset on each pass; a platform found under the player sets it again.
        platformContact = -1;

        // frame wraps from 0 to 2, so enemies that test frame == 0 animate on every third update.
        if (++frame > 2) {
            frame = 0;
        }

        // The last used slot, the player, is left out; the player is moved by handlePlayerAction,
        // updateJump and updateFall.
        for (int i = 0; i < objectCount - 1; i++) {
            int[] obj = objects[i];
            if (obj[0] > 0) {
                switch (obj[6]) {
                case 100://flower platform
                    // Platforms move every frame, even in states where no contact test runs (199
                    // and 203).
                    obj[2] += obj[8];
                    obj[3] += obj[9];

                    if (platformContact == -1 && state == 200) {

                        // A descending platform moves away from the feet by its speed. Shifting
                        // the player down by speed + 1 first lets the contact test still find it,
                        // and the shift is undone below in both outcomes.
                        if (obj[9] != 0 && obj[9] > 0) {
                            player[3] += obj[9] + 1;
                            subSelection = 1;
                        } else {
                            subSelection = 0;
                        }

                        // Contact means the player is within 16 px horizontally and the platform
                        // top lies between 10 px above the feet and the feet. Only the first
                        // platform found in a frame counts, because the test requires platformContact
                        // == -1.
                        if (player[2] > obj[2] - 16000 && player[2] < obj[2] + 16000 && obj[3] > player[3] - 10000 && obj[3] < player[3]) {

                        	// undo the provisional shift applied for a descending platform
                            if (subSelection == 1) {
                                player[3] -= obj[9] + 1;
                            }

                            // Landing requires not jumping and fallSpeed > 0, meaning a fall has
                            // begun. Setting platformContact to 1 keeps updateJump and updateFall
                            // idle on the next frame.
                            if (jumping == 0 && fallSpeed > 0) {
                                platformContact = 1;
                                fallSpeed = 1;
                                if (player[1] == 16 || player[1] == 17) {
                                    player[1] = 11;
                                }
                                // On a horizontal platform, the player is carried by its x speed
                                // and the feet are set 2 px below its top. The camera follows both
                                // moves, with the horizontal camera step twice the speed.
                                if (obj[8] != 0) {
                                    player[2] += obj[8];
                                    selectionTmp = obj[3] - player[3];
                                    selectionTmp += 2000;
                                    player[3] += selectionTmp;
                                    if (selectionTmp < 0) {
                                        scrollCamera(2,-selectionTmp);
                                    } else if (selectionTmp > 0) {
                                        scrollCamera(8,selectionTmp);
                                    }
                                    if (obj[8] < 0) {
                                        scrollCamera(4,-obj[8] * 2);
                                    } else {
                                        scrollCamera(6,obj[8] * 2);
                                    }
                                } else {
                                    // On a vertical or still platform, the feet are set exactly to
                                    // the platform top and the camera follows the change.
                                    selectionTmp = obj[3] - player[3];
                                    player[3] += selectionTmp;
                                    if (selectionTmp < 0) {
                                        scrollCamera(2,-selectionTmp);
                                    } else if (selectionTmp > 0) {
                                        scrollCamera(8,selectionTmp);
                                    }

                                }

                            }

                        } else {
                            if (subSelection == 1) {// platform not under the player
                                player[3] -= obj[9] + 1;
                            }

                        }
                    }

                    // The platform turns back when the cell under its anchor has flag 10.
                    if (getTile(obj[2] / 1000, obj[3] / 1000) == 10) {
                        obj[8] = -obj[8];
                        obj[9] = -obj[9];
                    }

                    break;

                case 200://red flower to collect
                    // Pickup uses the same box as checkCollision, but only while the player is not
                    // falling, not gliding and not hurt.
                    if (obj[2] > player[2] - 16000 && obj[2] < player[2] + 16000 && obj[3] + 6000 > player[3] - 14000 && obj[3] < player[3] - 8000 && player[9] <= 0 && falling == 0 && player[10] <= 0) {
                        obj[6] = 300;
                        obj[5] = 0;
                        obj[1] = 5;
                        obj[7] = 3;
                        // Collecting starts the pickup pose (state 203); if this was the last
                        // flower, state 201 overrides it and the level ends.
                        state = 203;
                        clearObject(i);
						// remove the collected flower and count it; all collected ends the level

                        if (++flowersPicked >= flowerTotal) {
                            state = 201;
                            scrollX = 1;
                            gameAction = 0;
                            playMusic(levelEndMusic, 1);
                        }
                    }
                    break;

                case 201://ladybug move
                    // Ladybug frames 21 to 23, one step every three updates.
                    if (frame == 0 && ++obj[1] > 23) {
                        obj[1] = 21;
                    }
                    moveObject(obj);// move ladybug

                    checkCollision(obj, player);
					// check player collision with each active enemy

                    break;

                case 202://butterfly move
                    // Butterfly frames 24 to 26 advance on every update.
                    if (++obj[1] > 26) {
                        obj[1] = 24;
                    }
                    moveObject(obj);// move butterly

                    checkCollision(obj, player);
					// check player collision with each active enemy

                    break;

                case 203://hedgedog move
                    if (frame == 0 && ++obj[1] > 29) {
                        obj[1] = 27;
                    }
                    moveObject(obj);// move hedgedog

                    checkCollision(obj, player);
					// check player collision with each active enemy

                    break;

                case 204://frog move
                    // The frog's frame comes from its hop counter (pattern 2): 31 while moving, 32
                    // while waiting, and 30 around the turn. It is mirrored while its x speed is
                    // not negative.
                    if (obj[10] < 23) {
                        obj[1] = 31;
                    } else if (obj[10] < 33) {
                        obj[1] = 32;
                    } else {
                        obj[1] = 30;
                    }
                    if (obj[8] < 0) {
                        obj[5] = 0;
                    } else {
                        obj[5] = 8192;
                    }
                    moveObject(obj);// move frog

                    checkCollision(obj, player);
					// check player collision with each active enemy

                    break;

                case 205://bee move
                    if (++obj[1] > 34) {
                        obj[1] = 33;
                    }
                    moveObject(obj);// move bee

                    checkCollision(obj, player);
					// check player collision with each active enemy

                    break;


                case 206:
                    if (frame == 0 && ++obj[1] > 37) {
                        obj[1] = 35;
                    }
                    moveObject(obj);// move caterpillar

                    checkCollision(obj, player);
					// check player collision with each active enemy

                    break;


                case 207://fish move
                    // The fish shows frame 38 while rising (counter 0 to 9), 40 while sinking (13
                    // to 22) and 39 otherwise.
                    if (obj[10] < 10) {
                        obj[1] = 38;
                    } else if (obj[10] > 12 && obj[10] < 23) {
                        obj[1] = 40;
                    } else {
                        obj[1] = 39;
                    }
                    if (obj[8] < 0) {
                        obj[5] = 0;
                    } else {
                        obj[5] = 8192;
                    }
                    moveObject(obj);// move fish

                    checkCollision(obj, player);
					// check player collision with each active enemy

                    break;


                case 208:// gulp move
                    // frame % 2 == 0 holds for frames 0 and 2, so the gulp animates on two updates
                    // out of three.
                    if (frame % 2 == 0 && ++obj[1] > 43) {
                        obj[1] = 41;
                    }
                    moveObject(obj);// move gulp
                    checkCollision(obj, player);
					// check player collision with each active enemy

                    break;


                case 209://flower move
                    if (frame == 0 && ++obj[1] > 46) {
                        obj[1] = 44;
                    }
                    moveObject(obj);// move flower

                    checkCollision(obj, player);
					// check player collision with each active enemy

                    break;


                case 300://enemy death animation
                    // Death animation: after 4 updates the image steps from 5 to 6, then to 7
                    // three updates later, and three updates after that the object is freed.
                    if (--obj[7] < 0) {
                        if (++obj[1] > 7) {
                            clearObject(i);
                        }
                        obj[7] = 2;
                    }
                    break;

                case 301://map moving plattform
                    // Moves sideways and turns back on flag 10 cells, like pattern 0 of moveObject
                    // but without mirroring.
                    obj[2] += obj[8];
                    if (getTile(obj[2] / 1000, obj[3] / 1000) == 10) {
                        obj[8] = -obj[8];
                    }
                    break;

                default:
                    break;
                }
            }
        }
    }

    boolean checkCollision(int[] obj,int[] player) {
        // On overlap, turn the enemy into an explosion and put the player into a 60-frame hurt state.
        if (obj[2] > player[2] - 16000 && obj[2] < player[2] + 16000 && obj[3] + 6000 > player[3] - 14000 && obj[3] < player[3] - 8000) {
            obj[6] = 300;
            obj[5] = 0;
            obj[1] = 5;
            obj[7] = 3;
            // 60 frames of hurt last 3 s at 20 frames per second; updateGame counts them down.
            player[10] = 60;
            player[1] = 18;
            return true;
        }
        return false;
    }

    void moveObject(int[] obj) {
    	// Move enemy by its pattern and turn around on marker tiles.
        switch (obj[7]) {
        // Pattern 0 paces sideways, turns on flag 10 and is mirrored while moving right.
        case 0://x pace
            obj[2] += obj[8];
            if (getTile(obj[2] / 1000, obj[3] / 1000) == 10) {
                obj[8] = -obj[8];
                if (obj[8] > 0) {
                    obj[5] = 8192;
                } else {
                    obj[5] = 0;
                }
            }
            break;

        // Pattern 1 paces up and down and, on each turn, faces toward the player.
        case 1://y pace
            obj[3] += obj[9];
            if (getTile(obj[2] / 1000,obj[3] / 1000) == 10) {
                obj[9] = -obj[9];
                if (obj[2] < objects[playerIndex][2]) {
                    obj[5] = 8192;
                } else {
                    obj[5] = 0;
                }
            }
            break;

        // Pattern 2 is a 39-update hop cycle on counter [10]: 10 updates up and forward, 3
        // forward, 10 down and forward, 10 still, a turn at 33, 4 more still, and a reset at 38.
        // The rise and fall are equal, so the height returns to its start.
        case 2:// up to down
            if (obj[10] < 10) {
                obj[2] += obj[8];
                obj[3] -= obj[9];
                obj[10]++;
            } else if (obj[10] < 13) {
                obj[2] += obj[8];
                obj[10]++;
            } else if (obj[10] < 23) {
                obj[2] += obj[8];
                obj[3] += obj[9];
                obj[10]++;
            } else if (obj[10] < 33) {
                obj[10]++;
            } else if (obj[10] == 33) {
                obj[8] = -obj[8];
                obj[10]++;
            }  else if (obj[10] < 38) {
                obj[10]++;
            } else {
                obj[10] = 0;
            }
            break;

        // Pattern 3 bobs: [10] accumulates the vertical offset, and the y speed flips when the
        // offset reaches 0 or -20 times the speed, e.g. speed -500 gives a 10 px swing. The turn
        // check uses y minus the offset, so it looks at the starting row.
        case 3:// down to up
            obj[2] += obj[8];
            obj[3] += obj[9];
            obj[10] += obj[9];
            if (obj[10] <= -20 * Math.abs(obj[9]) || obj[10] >= 0) {
                obj[9] = -obj[9];
            }

            if (getTile(obj[2] / 1000, obj[3] / 1000 - obj[10] / 1000) == 10) {
                obj[8] = -obj[8];
                if (obj[8] > 0) {
                    obj[5] = 8192;
                } else {
                    obj[5] = 0;
                }
            }
            break;
        // Pattern 4 follows arrows in the map: flags 6, 7, 8 and 9 set it moving right, down, left
        // or up at the speed kept in [10].
        case 4:// orientated pace
        	obj[2] += obj[8];
        	obj[3] += obj[9];
        	switch (getTile(obj[2] / 1000, obj[3] / 1000)) {
        		case 6:
        			obj[8] = obj[10];
        			obj[9] = 0;
        			obj[5] = 8192;
        			break;
        		case 7:
        			obj[8] = 0;
        			obj[9] = obj[10];
        			break;
        		case 8:
        			obj[8] = -obj[10];
        			obj[9] = 0;
        			obj[5] = 0;
        			break;
        		case 9:
        			obj[8] = 0;
        			obj[9] = -obj[10];
        			break;
        	}
        	break;
        }
    }

    public void loadAssets() { // Load all level art, UI sprites, and set up per-frame buffer images.
        // Every slot starts free (-1) so that addObject can claim it.
        objects = new int[maxObjects][11];
        loopIndex = 0;
        while (loopIndex < maxObjects) {
            objects[loopIndex][0] = -1;
            loopIndex++;
        }
        // Allocate enough slots to hold every loaded sprite frame for in-game objects.
        images = new Image[51];

        // Each picture's index is fixed, because object rows and paint refer to these numbers:
        // e.g. 11 to 20 and 48 to 49 are player frames, 5 to 7 the explosion, and 8 and 9 the
        // arrows.
        loadImage(50, "/end_screen.png");
        loadImage(0, "/iecom.png");
        loadImage(1, "/lifes.png");
        loadImage(2, "/clock.png");
        loadImage(3, "/i.png");
        loadImage(4, "/rote_blume.png");
        loadImage(5, "/explo1.png");
        loadImage(6, "/explo2.png");
        loadImage(7, "/explo3.png");
        loadImage(8, "/larrow.png");
        loadImage(9, "/rarrow.png");
        loadImage(10, "/clowd.png");
        loadImage(11, "/p1.png");
        loadImage(12, "/p2.png");
        loadImage(13, "/p3.png");
        loadImage(14, "/p4.png");
        loadImage(15, "/p5.png");
        loadImage(16, "/p6.png");
        loadImage(17, "/p7.png");
        loadImage(18, "/p8.png");
        loadImage(19, "/p9.png");
        loadImage(20, "/p10.png");
        loadImage(21, "/ladybug0.png");
        loadImage(22, "/ladybug1.png");
        loadImage(23, "/ladybug2.png");
        loadImage(24, "/butterfly0.png");
        loadImage(25, "/butterfly1.png");
        loadImage(26, "/butterfly2.png");
        loadImage(27, "/hedgedog0.png");
        loadImage(28, "/hedgedog1.png");
        loadImage(29, "/hedgedog2.png");
        loadImage(30, "/frog0.png");
        loadImage(31, "/frog1.png");
        loadImage(32, "/frog2.png");
        loadImage(33, "/bee0.png");
        loadImage(34, "/bee1.png");
        loadImage(35, "/caterpillar0.png");
        loadImage(36, "/caterpillar1.png");
        loadImage(37, "/caterpillar2.png");
        loadImage(38, "/fish0.png");
        loadImage(39, "/fish1.png");
        loadImage(40, "/fish2.png");
        loadImage(41, "/gulp0.png");
        loadImage(42, "/gulp1.png");
        loadImage(43, "/gulp2.png");
        loadImage(44, "/flower0.png");
        loadImage(45, "/flower1.png");
        loadImage(46, "/flower2.png");
        loadImage(47, "/elev.png");
        loadImage(48, "/p11.png");
        loadImage(49, "/p12.png");
        loadBackground(0);
        try {
            fontImage = Image.createImage("/font.png");
        } catch (Exception e) {
        }
         // The buffer is created only when missing, so an existing buffer and its Graphics are
         // kept.
         if (bufferImage == null) {
             bufferImage = Image.createImage(192, 224);
             bufferGraphics = bufferImage.getGraphics();
         }
    }

    public void loadImage(int index,String path) {
        // The slot is cleared first, so a failed load leaves null rather than the old picture.
        images[index] = null;
        try {
            images[index] = Image.createImage(path);
        } catch (Exception e) {
        }
    }

    /**
     * Claims the first free slot and returns its index, or -1 when all 49 are in use; setting
     * loopIndex to maxObjects ends the scan. Positions and speeds are in thousandths of a pixel.
     */
    public int addObject(int image,int x,int y,int anchor,int transform,int type,int pattern,int speedX,int speedY,int patternState) {
        int found = -1;
        // loopIndex is a shared static counter, also used by drawObjects, drawDigits, drawTiles
        // and loadLevel, so none of them can be called inside another's loop.
        loopIndex = 0;
        while (loopIndex < maxObjects) {
            if (objects[loopIndex][0] == -1) {
                objects[loopIndex][0] = 1;
                objects[loopIndex][1] = image;
                objects[loopIndex][2] = x;
                objects[loopIndex][3] = y;
                objects[loopIndex][4] = anchor;
                objects[loopIndex][5] = transform;
                objects[loopIndex][6] = type;
                objects[loopIndex][7] = pattern;
                objects[loopIndex][8] = speedX;
                objects[loopIndex][9] = speedY;
                objects[loopIndex][10] = patternState;
                found = loopIndex;
                loopIndex = maxObjects;
                objectCount++;
            }
            loopIndex++;
        }
        return found;
    }

    public void drawObjects(Graphics g,DirectGraphics dg) {
        int screenY = 0;
        int screenX = 0;
        int[] obj = null;
        // Screen position is world pixels minus the buffer's tile origin plus the sub-tile offset,
        // which comes to world minus cameraX/1000; y gets one extra pixel.
        int offX = -(cameraCol * 16) + offsetX;
        int offY = -(cameraRow * 16) + offsetY + 1;

        loopIndex = 0;
        while (loopIndex < objectCount) {
            if (objects[loopIndex][0] == 1) {
                obj = objects[loopIndex];
                screenX = offX + obj[2] / 1000;
                screenY = offY + obj[3] / 1000;
                // Each sprite is drawn with its own anchor and transform through DirectGraphics.
                dg.drawImage(images[obj[1]], screenX, screenY, obj[4], obj[5]);
            }

            loopIndex++;
        }
    }

    public void loadBackground(int index) {
        try {
            backgroundImage = null;
            // Backgrounds are files named back<n>.png; if loading fails, backgroundImage stays
            // null.
            backgroundImage = Image.createImage("/back" + index + ".png");
        } catch (Exception e) {
        }
    }

    public void loadIcons(int index) {
        tileImage = null;
        try {
            // The tile sheet icons<n>.png and its mirrored copy icons<n>f.png need the same
            // layout; the number of 16 px cells across is taken from the plain sheet.
            tileImage = Image.createImage("/" + "icons" + index + ".png");
            tilesPerRow = tileImage.getWidth() / 16;
            tileImageFlipped = null;
            tileImageFlipped = Image.createImage("/" + "icons" + index + "f.png");
        } catch (Exception ex) {
        }
    }

    public void drawDigits(Graphics g,String text,int x,int y,int align) {
        // Align 0 starts at x, 1 centres on x and 2 ends at x; e.g. "42" with align 2 at x 175
        // starts at 159.
        if (align == 1) {
            x -= text.length() * 8 / 2;
        } else if (align == 2) {
            x -= text.length() * 8;
        }

        loopIndex = 0;
        while (loopIndex < text.length()) {
            // Each character becomes a digit by subtracting '0', and the strip is shifted left 8
            // px per digit under an 8x8 clip, so only that glyph shows. The clip is left on the
            // last glyph.
            int digit = text.charAt(loopIndex) - 48;
            g.setClip(x + loopIndex * 8, y, 8, 8);
            g.drawImage(fontImage, x + loopIndex * 8 - digit * 8, y, 20);
            loopIndex++;
        }
    }

    final void drawOutlinedText(Graphics g,String text,int x,int y,int anchor){
        // Four copies offset by 1 px in the dark colour form the outline, and the text is then
        // drawn on top in the light colour, which stays set afterwards.
        g.setColor(1192004);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(13561855);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Reads a map resource: one byte of width and one of height (so at most 255 each), then
     * width*height tile ids and the same number of flags. Returns true when the map could not be
     * read, and false on success, which also resets the camera cell to 0,0.
     */
    public boolean loadMap(String mapPath){
        int bytesRead = 0;
        int width = 0;
        int height = 0;
        tileIds = null;
        tileFlags = null;
        InputStream iStrm = null;
        opened : {
            try {
                // getResourceAsStream returns null for a missing file instead of throwing, so that
                // case fails at the first read below and is caught there.
                iStrm = getClass().getResourceAsStream("/" + mapPath);
                break opened;
            } catch (Exception e) {
            }
            return true;
        }
       try {
            width = iStrm.read();
            height = iStrm.read();
            int size = width * height;
            tileIds = new byte[size];
            tileFlags = new byte[size];
            int totalRead = 0;

            // read may return fewer bytes than asked for, so reading repeats until the array is
            // full or the stream ends.
            do {
                bytesRead = iStrm.read(tileIds,totalRead,tileIds.length - totalRead);
                totalRead += bytesRead;
            } while (bytesRead != -1 && totalRead < tileIds.length);

            bytesRead = 0;
            totalRead = 0;

            do {
                bytesRead = iStrm.read(tileFlags,totalRead,tileFlags.length - totalRead);
                totalRead += bytesRead;
            } while (bytesRead != -1 && totalRead < tileFlags.length);
            iStrm.close();
        } catch (Exception ex) {
            return true;
        }

        mapWidth = width;
        mapHeight = height;
        cameraCol = 0;
        cameraRow = 0;
        return false;
    }

    public void drawTiles(int mode) { // Draw visible 16x16 map tiles for the current camera position into buffer.
        // A cell is drawn from the sheet under a 16x16 clip. A normal tile n shifts the sheet left
        // by n-1 cells, and a mirrored tile uses the flipped sheet counted from the right,
        // tilesPerRow - n cells. E.g. with 10 cells, tile 3 shifts by 32 px normally and by 112 px
        // mirrored.
        int startIndex = mapWidth * cameraRow + cameraCol;
        Graphics g = bufferGraphics;
        // Mode 0 redraws all 12 by 14 cells and records the camera cell the buffer now matches.
        if (mode == 0) {
            lastCameraCol = cameraCol;
            lastCameraRow = cameraRow;
            for (int i = 0; i < 14; i++) {
                for (int j = 0; j < 12; j++) {
                    drawBackgroundTile(j, i);
                    byte tileId = tileIds [startIndex + (j + mapWidth * i)];
                    if (tileId != 0) {
                    	g.setClip(j * 16, i * 16, 16, 16);
                        if (tileFlags[startIndex + (j + mapWidth * i)] < 0) {
                            g.drawImage(tileImageFlipped, j * 16 - (tilesPerRow - tileId) * 16, i * 16, 20);
                        } else {
                            g.drawImage(tileImage, j * 16 - (tileId - 1) * 16, i * 16, 20);
                        }
                    }
                }
            }
        } else if (mode == 2) {
            // Mode 2 (camera moved up a row) copies the buffer down 16 px one band at a time from
            // the bottom, so no band is overwritten before it is copied, and then draws the new
            // top row.
            loopIndex = 208;
            while (loopIndex > 0) {
                bufferGraphics.setClip(0, loopIndex, 192, 16);
                bufferGraphics.drawImage(bufferImage, 0, 16, 20);
                loopIndex -= 16;
            }

            for (int j = 0; j < 12; j++) {
                if (cameraRow >= 0) {
                    drawBackgroundTile(j, 0);
                    byte tileId = tileIds [startIndex + j];
                    if (tileId != 0) {
                        g.setClip(j * 16, 0, 16, 16);
                        if (tileFlags[startIndex + j]  < 0) {
                            g.drawImage(tileImageFlipped, j * 16 - (tilesPerRow - tileId) * 16, 0, 20);
                        } else {
                            g.drawImage(tileImage, j * 16 - (tileId - 1) * 16, 0, 20);
                        }
                    }
                }
            }
        } else if (mode == 8) {
            // Mode 8 (down a row) copies the buffer up 16 px and draws the new bottom row, row 13,
            // at y 208.
            bufferGraphics.drawImage(bufferImage, 0, -16, 20);
            for (int j = 0; j < 12; j++) {
                drawBackgroundTile(j, 13);
                byte tileId = tileIds [mapWidth * (cameraRow + 14 - 1) + cameraCol + j];
                if (tileId != 0) {
                    g.setClip(j * 16, 208, 16, 16);
                    if (tileFlags [mapWidth * (cameraRow + 14 - 1) + cameraCol + j] < 0) {
                        g.drawImage(tileImageFlipped, j * 16 - (tilesPerRow - tileId) * 16, 208, 20);
                    } else {
                        g.drawImage(tileImage, j * 16 - (tileId - 1) * 16, 208, 20);
                    }
                }
            }
        } else if (mode == 4) {
            // Mode 4 (left a column) shifts the buffer right column by column from the right edge
            // and draws column 0.
            loopIndex = 176;
            while (loopIndex > 0) {
                bufferGraphics.setClip(loopIndex, 0, 16, 224);
                bufferGraphics.drawImage(bufferImage, 16, 0, 20);
                loopIndex -= 16;
            }

            for (int i = 0; i < 14; i++) {
                drawBackgroundTile(0, i);
                if (i + cameraRow >= 0) {
                    byte tileId = tileIds [mapWidth * (i + cameraRow) + cameraCol];
                    if (tileId != 0) {
                        g.setClip(0, i * 16, 16, 16);
                        if (tileFlags [mapWidth * (i + cameraRow) + cameraCol] < 0) {
                            g.drawImage(tileImageFlipped, 0 - (tilesPerRow - tileId) * 16, i * 16, 20);
                        } else {
                            g.drawImage(tileImage, 0 - (tileId - 1) * 16, i * 16, 20);
                        }
                    }
                }
            }
        } else if (mode == 6) {
            // Mode 6 (right a column) shifts the buffer left and draws column 11 at x 176.
            bufferGraphics.drawImage(bufferImage, -16, 0, 20);
            for (int i = 0; i < 14; i++) {
                if (i + cameraRow >= 0) {
                    drawBackgroundTile(11, i);
                    byte tileId = tileIds [mapWidth * cameraRow + (cameraCol + 12 - 1) + mapWidth * i];
                    if (tileId != 0) {
                        g.setClip(176, i * 16, 16, 16);
                        if (tileFlags [mapWidth * cameraRow + (cameraCol + 12 - 1) + mapWidth * i] < 0) {
                            g.drawImage(tileImageFlipped, 176 - (tilesPerRow - tileId) * 16, i * 16, 20);
                        } else {
                            g.drawImage(tileImage, 176 - (tileId - 1) * 16, i * 16, 20);
                        }
                    }
                }
            }
        }

       // Other modes draw nothing; in every mode the clip is reset to the whole buffer.
       bufferGraphics.setClip(0, 0, 192, 224);
    }

    public void drawBackgroundTile(int screenTX,int screenTY){
        // The background picture repeats: the map cell modulo the picture's size in cells picks
        // the 16x16 piece that goes behind this cell. E.g. a 64x48 picture has 4x3 pieces, so cell
        // column 9, row 5 uses piece 1, 2. The piece is painted before the tile, so transparent
        // tile pixels show it.
        int tilesW = backgroundImage.getWidth() / 16;
        int tilesH = backgroundImage.getHeight() / 16;
        int tx = (cameraCol + screenTX) % tilesW;
        int ty = (cameraRow + screenTY) % tilesH;
        bufferGraphics.setClip(screenTX * 16, screenTY * 16, 16, 16);
        bufferGraphics.drawImage(backgroundImage, screenTX * 16 - tx * 16, screenTY * 16 - ty * 16, 20);
    }

    public void scrollCamera(int dir,int amount) {
        // Directions follow the keypad: 2 up, 4 left, 6 right and 8 down, by amount thousandths of
        // a pixel. The camera moves only once the player is past the middle of the view (88 px
        // across, 104 px down) in that direction. Left, right and down stop at the map edge, but
        // up has no limit, so cameraY can go below 0.
        switch (dir) {
        case 2:
            if (objects[playerIndex][3] - cameraY <= 104000) {
                cameraY -= amount;
            }
            break;

        case 4:
            if (objects[playerIndex][2] - cameraX <= 88000 && cameraX - amount > 0) {
                cameraX -= amount;
            }
            break;

        case 6:
            if (objects[playerIndex][2] - cameraX >= 88000) if ((cameraX + amount) / 1000 < mapWidth * 16 - 176) {
                cameraX += amount;
            }
            break;

        case 8:
            if (objects[playerIndex][3] - cameraY >= 104000 && (cameraY + amount) / 1000 < mapHeight * 16 - 208) {
                cameraY += amount;
            }
            break;
        }

        // Any other dir, such as the 0 used by updateCamera, only recomputes the cell and offset
        // values.
        cameraCol = cameraX / 1000 / 16;
        offsetX = cameraCol * 16 - cameraX / 1000;
        cameraRow = cameraY / 1000 / 16;
        offsetY = cameraRow * 16 - cameraY / 1000;

        // Redraw only the strip of tiles the camera has moved into.
        if (cameraCol != lastCameraCol && dir == 6) {
            drawTiles(6);
        } else if (cameraCol != lastCameraCol && dir == 4) {
            drawTiles(4);
        }
        if (cameraRow != lastCameraRow && dir == 8) {
            drawTiles(8);
        } else if (cameraRow != lastCameraRow && dir == 2) {
            drawTiles(2);
        }

        lastCameraCol = cameraCol;
        lastCameraRow = cameraRow;
    }

    public int getTile(int x,int y){
        try {
            // Reads the flag of the cell holding pixel x, y. A negative byte has 128 added, which
            // drops the mirror bit, e.g. -126 becomes 2. An index outside the map, or no map at
            // all, throws and gives 0.
            int tile = tileFlags[y / 16 * mapWidth + x / 16];
            if (tile < 0) {
                tile += 128;
            }
            return tile;
        } catch (Exception e) {
        }
        return 0;
    }

    public void setTile(int x,int y,byte tid,byte ttype){
        try {
            // A value of -1 leaves that layer unchanged, and out-of-range cells are ignored.
            if (tid != -1) {
                tileIds[y / 16 * mapWidth + x / 16] = tid;
            }
            if (ttype != -1) {
                tileFlags[y / 16 * mapWidth + x / 16] = ttype;
            }
        } catch (Exception e) {
        }
    }

    public void loadLevel(int mapIndex) {
        // Clear previous entities, then parse map tiles to spawn enemies, spawn player, and camera.
    	loopIndex = 0;
        while (loopIndex < maxObjects) {
            objects[loopIndex][0] = -1;
            loopIndex++;
        }

        // The counters and objectCount restart, so objects refill the slots from 0.
        flowerTotal = 0;
        flowersPicked = 0;
        objectCount = 0;

        // The map is chosen by levelNumber. If no map file exists for it, every level is done: the
        // run ends (livesLeft -1) and the end screen is set.
        if (loadMap("map" + levelNumber + ".NOK")) {
            livesLeft = -1;
            state = 210;
            scrollX = 1;
            return;
        }

        // The first three cells of column 0 form a header, each holding 30 plus a number: the
        // background index, the tile sheet index, and the time in 30 s units. E.g. a third cell of
        // 34 gives 4 * 30 = 120 s. Each header cell is then made solid (flag 1).
        loadBackground(10 - (40 - getTile(8, 8)));
        setTile(8, 8, (byte) -1, (byte) 1);
        loadIcons(10 - (40 - getTile(8, 24)));
        setTile(8, 24, (byte) -1, (byte) 1);
        timeLeft = (10 - (40 - getTile(8, 40))) * 30;
        timeText = "" + timeLeft;
        levelTime = timeLeft;
        scoreText = "" + score;
        setTile(8, 40, (byte) -1, (byte) 1);

        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                // Every cell is scanned for spawn flags. For an enemy (5), the kind is the cell
                // above minus 30, and the speed comes from the cell to the left as (value - 30) *
                // 500, mostly negated so that positive values move left. E.g. a left cell of 32
                // gives -1000, 1 px per frame to the left.
                switch (getTile(col * 16, row * 16)) {
                case 5://enemy
                    int enemyId = getTile(col * 16, row * 16 - 16) - 30;
                    switch (enemyId) {
                    case 0://red flower to collect
                        addObject(4, col * 16000 + 8000, row * 16000, 17, 0, 200, 0, 0, 0, 0);
                        flowerTotal++;
                        break;

                    case 1://ladybug move
                        selectionTmp = (getTile(col * 16 - 16, row * 16) - 30) * 500 * -1;
                        addObject(21, col * 16000 + 8000, row * 16000, 17, 0, 201, 0, selectionTmp, 0, 0);
                        break;

                    case 2://butterfly move
                    	subSelection = getTile(col * 16 + 16, row * 16);
                    	selectionTmp = (getTile(col * 16 - 16, row * 16) - 30) * 500 * -1;
                    	// A right neighbour above 9 gives a pattern number (value - 30) with equal
                    	// x and y speeds. Otherwise the neighbour is a direction cell, so pattern
                    	// 4 is used with the speed in [10]. moveObject then runs once with x
                    	// shifted one cell right, so it reads that neighbour and takes its
                    	// starting direction; the speeds start at 0, so only the shift needs
                    	// undoing.
                    	if (subSelection > 9) {
                    		subSelection -= 30;
                    		addObject(24, col * 16000 + 8000, row * 16000, 17, 0, 202, subSelection, selectionTmp, selectionTmp, 0);
                    	} else {
                    		scrollX = addObject(24, col * 16000 + 8000, row * 16000, 17, 0, 202, 4, 0,0, -selectionTmp);
                    		objects[scrollX][2] += 16000;
                    		moveObject(objects[scrollX]);
                    		objects[scrollX][2] -= 16000;
                    	}
                        break;

                    case 3://hedgedog move
                        selectionTmp = (getTile(col * 16 - 16, row * 16) - 30) * 500 * -1;
                        addObject(27, col * 16000+8000, row * 16000, 17, 0, 203, 0, selectionTmp, 0, 0);
                        break;

                    case 4://frog move
                        selectionTmp = (getTile(col * 16 - 16, row * 16) - 30) * 500;
                        addObject(30, col * 16000 + 8000, row * 16000, 17, 0, 204, 2, -selectionTmp, selectionTmp, 0);
                        break;

                    case 5://bee move
                    	subSelection = getTile(col * 16 + 16, row * 16);
                    	selectionTmp = (getTile(col * 16 - 16, row * 16) - 30) * 500 * -1;
                    	if (subSelection > 9) {
                    		subSelection -= 30;
                    		addObject(33, col * 16000 + 8000, row * 16000, 17, 0, 205, subSelection, selectionTmp, selectionTmp, 0);
                    	} else {
                    		scrollX = addObject(33, col * 16000 + 8000, row * 16000, 17, 0, 205, 4,0,0,-selectionTmp);
                    		objects[scrollX][2] += 16000;
                    		moveObject(objects[scrollX]);
                    		objects[scrollX][2] -= 16000;
                    	}

                        break;

                        case 6://caterpillar move
                            selectionTmp = (getTile(col * 16 - 16, row * 16) - 30) * 500 * -1;
                            // The caterpillar sits 4 px lower than the other enemies.
                            addObject(35, col * 16000 + 8000, row * 16000 + 4000, 17, 0, 206, 0, selectionTmp, 0, 0);
                            break;


                        case 7://fish move
                            selectionTmp = (getTile(col * 16 - 16, row * 16) - 30) * 500;
                            // The fish hops like the frog (pattern 2) but rises and sinks twice as
                            // fast.
                            addObject(38, col * 16000 + 8000, row * 16000, 17, 0, 207, 2, -selectionTmp, selectionTmp * 2, 0);
                            break;

                        case 8://gulp move
                            subSelection = getTile(col * 16 + 16, row * 16);
                        	selectionTmp = (getTile(col * 16 - 16, row * 16) - 30) * 500 * -1;
                        	if (subSelection > 9) {
                        		subSelection -= 30;
                        		addObject(41, col * 16000 + 8000, row * 16000, 17, 0, 208, subSelection, selectionTmp, selectionTmp, 0);
                        	} else {
                        		scrollX = addObject(41, col * 16000+8000, row * 16000, 17, 0, 208, 4,0,0,-selectionTmp);
                        		objects[scrollX][2] += 16000;
                        		moveObject(objects[scrollX]);
                        		objects[scrollX][2] -= 16000;
                        	}

                            break;

                            case 9://flower move
                                selectionTmp = (getTile(col * 16 - 16, row * 16) - 30) * 500 * -1;
                                addObject(44, col * 16000 + 8000, row * 16000, 17, 0, 209, 0, selectionTmp, 0, 0);
                                break;
                    }
                    break;
                case 11:// map moving plattform
                    // Flag 11 places a sideways platform using image 10 at half the usual speed.
                    // For a positive speed value it moves right when the cell on its right has
                    // flag 6, and left otherwise.
                    selectionTmp = (getTile(col * 16 - 16, row * 16) - 30) * 500 / 2;
                    if (getTile(col * 16 + 16, row * 16) != 6) {
                        selectionTmp *= -1;
                    }
                    addObject(10, col * 16000, row * 16000, 17, 0, 100, 0, selectionTmp, 0, 0);
                    break;

                case 12: //flower platform
                    // Flag 12 places a platform (image 47) that moves vertically when its right
                    // neighbour has flag 7 or 9 and sideways otherwise, at a speed of (left value
                    // - 30) * 500.
                    selectionTmp = getTile(col * 16 + 16, row * 16);
                    subSelection = 0;
                    timer = 0;
                    if (selectionTmp == 7 || selectionTmp == 9) {
                    	timer = (getTile(col * 16 - 16, row * 16) - 30) * 500;
                    } else {
                    	subSelection = (getTile(col * 16 - 16, row * 16) - 30) * 500;
                    }
                    selectionTmp = addObject(47, col * 16000, row * 16000, 17, 0, 100, 0, subSelection, timer, 0);
                    break;
                }
            }
        }

        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                if (getTile(col * 16, row * 16) == 4) {
                    startX = col * 16000;
                    startY = row * 16000 + 15000;
                    // The player has to be added after every other object, because updateObjects
                    // stops one slot short of objectCount. The feet are placed 15 px into the
                    // start row (row*16000 + 15000), and startX/startY keep this spot for respawning
                    // after a time-out.
                    playerIndex = addObject(11, startX, startY, 33, 0, 0, 0, 0, 0, 0);
                    facing = 0;
                    jumping = 0;
                    falling = 0;
                }
            }
        }

            // The camera is centred on the start, and the player is lifted to the top of the view
            // so state 199 can drop it in; the callers then draw the buffer with drawTiles(0).
            updateCamera();
            objects[playerIndex][3] -= objects[playerIndex][3] - cameraY;

    }

    public void updateCamera(){
        // Centres the view on the player (88 px and 104 px back from the player's position) and
        // clamps it to the map. Past the far edge the value is set 10 px inside the limit; e.g. a
        // 40-cell-wide map allows 464 px and is set to 454 px.
        cameraX = objects[playerIndex][2] - 88000;
        cameraY = objects[playerIndex][3] - 104000;

        if (cameraX < 0) {
            cameraX = 0;
        }

        if (cameraY < 0) {
            cameraY = 0;
        }

        if (cameraX > mapWidth * 16000 - 176000) {
            cameraX = (mapWidth * 16 - 176 - 10) * 1000;
        }

        if (cameraY > mapHeight * 16000 - 208000) {
            cameraY = (mapHeight * 16 - 208 - 10) * 1000;
        }

        // dir 0 moves nothing and only derives cameraCol, cameraRow and the offsets, so no strip
        // is drawn.
        scrollCamera(0, 0);
    }

    public void handlePlayerAction(int direction) { // Movement, jumping, and facing logic when direction key is pressed.
        // repeatCount is reset when the direction changes, and lastAction is saved at the end.
        if (direction != lastAction) {
            repeatCount = 0;
        }

        switch (direction) {
        // Direction 2 starts a jump with the current jumpPower as upward speed and drops platform
        // contact so that updateJump runs.
        case 2:
            if (jumping != 1) {
                jumping = 1;
                jumpVelocity = jumpPower * -1;
                platformContact = -1;
            }
            break;

        case 4:
            facing = 1;
            // The cell 8 px ahead of the feet is probed: flag 1 blocks the step, and anything else
            // moves 4 px with the camera. Flag 2 also snaps the feet to 15 px into their row; e.g.
            // for y 37500, 37500 % 16000 = 5500, so 9500 is added, giving 47000.
            tileType = getTile(objects[playerIndex][2] / 1000 - 8, objects[playerIndex][3] / 1000);
            if (tileType != 1) {
                scrollCamera(4,4000);
                objects[playerIndex][2] -= 4000;
                if (tileType == 2) {
                    selectionTmp = 15000 - (objects[playerIndex][3]) % 16000;
                    objects[playerIndex][3] += selectionTmp;
                    if (selectionTmp < 0) {
                        scrollCamera(2,-selectionTmp);
                    } else if (selectionTmp > 0) {
                        scrollCamera(8, selectionTmp);
                    }
                }

            }
            objects[playerIndex][5] = 8192;
            // In midair frame 14 shows; on the ground the walk frames cycle from 11 to 15 and wrap
            // back to 11.
            if (jumping == 1) {
                objects[playerIndex][1] = 14;
            } else if (objects[playerIndex][1] == 15) {
                objects[playerIndex][1] = 11;
            } else {
                objects[playerIndex][1]++;
            }
            break;

        case 6:
            facing = 0;
            // Same as moving left, mirrored: probe 8 px to the right, move 4 px right and show the
            // sprite unmirrored.
            tileType = getTile(objects[playerIndex][2] / 1000 + 8, objects[playerIndex][3] / 1000);
            if (tileType != 1) {
                scrollCamera(6,4000);
                objects[playerIndex][2] += 4000;
                if (tileType == 2) {
                    selectionTmp = 15000 - (objects[playerIndex][3]) % 16000;
                    objects[playerIndex][3] += selectionTmp;
                    if (selectionTmp < 0) {
                        scrollCamera(2, -selectionTmp);
                    } else if (selectionTmp > 0) {
                        scrollCamera(8, selectionTmp);
                    }
                }

            }
            objects[playerIndex][5] = 0;
            if (jumping == 1) {
                objects[playerIndex][1] = 14;
            } else if (objects[playerIndex][1] == 15) {
                objects[playerIndex][1] = 11;
            } else {
                objects[playerIndex][1]++;
            }
            break;
        }
        lastAction = direction;
    }

    public void updateJump() { // Advance jump physics and tile collisions, flipping sprite appropriately.
        // The rise runs only while not on a platform. The velocity moves 1000 toward 0 each frame,
        // and the player climbs that many whole pixels; e.g. from -5000 the rise is 4, 3, 2 and 1
        // px, 10 px in all.
        if (jumping == 1 && platformContact == -1) {
            if (jumpVelocity < 0) {
                jumpVelocity += 1000;

                if (jumpVelocity < 0) {
                    objects[playerIndex][1] = 12;
                    for (int i = 0; i < jumpVelocity * -1 / 1000; i++) {
                        objects[playerIndex][3] -= 1000;//vertical speed (jump)
                    }
                } else {
                    int tile = getTile(objects[playerIndex][2] / 1000,objects[playerIndex][3] / 1000);
                    if (tile == 1 || tile == 2) {
                        // At the top of the rise, a player inside a flag 1 or 2 cell is lifted to
                        // 1 px above that cell's top, and the camera follows.
                        selectionTmp = (objects[playerIndex][3]) % 16000;
                        objects[playerIndex][3] -= selectionTmp + 1000;
                        scrollCamera(2, selectionTmp);
                    }
                }

                if (jumpVelocity < 0) {
                    scrollCamera(2, jumpVelocity * -1);
                } else {
                    scrollCamera(8, jumpVelocity);
                }

                if (facing == 1) {
                    objects[playerIndex][5] = 8192;
                } else {
                    objects[playerIndex][5] = 0;
                }
            } else {
                // Once velocity is back at 0, jumping ends and updateFall takes over with
                // fallSpeed 0.
                jumping = 0;
                fallSpeed = 0;
            }
        } else {
            // On a platform, or when not rising, the jump is cancelled.
            jumping = 0;
        }
    }

    public void updateFall() { // Account for gravity and landing detection after jump arcs or stepping off ledges.
        if (jumping == 0 && platformContact == -1) {
            falling = 1;
            // The bound fallSpeed / 1000 is re-read on every pass. Setting fallSpeed to 500 on
            // landing ends the loop whatever i holds, since 500 / 1000 is 0.
            for (int i = 0; i < fallSpeed / 1000; i++) {
                // Each pixel of the fall first checks the cell 1 px below the feet, and flags 1
                // and 2 land the player.
                tileType = getTile(objects[playerIndex][2] / 1000,(objects[playerIndex][3] + 1000) / 1000);
                if (tileType != 2 && tileType != 1) {
                	objects[playerIndex][3] += 1000;//vertical speed (fall)
                    scrollCamera(8,1000);
                    objects[playerIndex][1] = 14;
                } else {
                    i = 4;
                    fallSpeed = 500;
                    falling = 0;
                    // Landing from the slow glide ends it and shows the standing frame.
                    if (objects[playerIndex][9] > 0) {
                        objects[playerIndex][9] = 0;
                        objects[playerIndex][1] = 11;
                    }
                }
            }

            // Free fall speeds up by 1000 per frame. Past 10000 the player switches to the slow
            // glide: [9] becomes 1 and the speed drops to 2000 and stays there. E.g. from 0, the
            // glide starts on the 11th falling frame.
            if (falling != 0 && objects[playerIndex][9] <= 0) {
                fallSpeed += 1000;
                if (fallSpeed > 10000) {
                    objects[playerIndex][9] = 1;
                    fallSpeed = 2000;
                }
            } else if (objects[playerIndex][9] > 0) {
                if (gameAction != 0 && gameAction != UP) {
                    objects[playerIndex][1] = 17;
                } else {
                    objects[playerIndex][1] = 16;
                }
            }

            if (facing == 1) {
                objects[playerIndex][5] = 8192;
            } else {
                objects[playerIndex][5] = 0;
            }
        } else {
            // While rising or standing on a platform the player is not falling, and this also ends
            // any glide.
            falling = 0;
            objects[playerIndex][9] = 0;
        }
    }

    public void clearObject(int objIndex) {
        // Frees the slot; objectCount is not lowered, so later rows are still scanned.
        objects[objIndex][0] = -1;
        objects[objIndex][1] = 0;
        objects[objIndex][2] = 0;
        objects[objIndex][3] = 0;
        objects[objIndex][4] = 0;
        objects[objIndex][5] = 0;
        objects[objIndex][6] = 0;
        objects[objIndex][7] = 0;
        objects[objIndex][8] = 0;
        objects[objIndex][9] = 0;
        objects[objIndex][10] = 0;
    }

    // Maintain consistent frame cadence by sleeping based on elapsed time and skip logic when needed.
    int sleepFrame(Thread t,long start,int frameTime) {
        // Returns 1 when more than 15 ms of the frame were left, and -1 when under 10 ms were
        // left, in which case the sleep is raised to 10 ms; otherwise returns 0. E.g. an update
        // taking 12 ms of 50 sleeps 38 ms and returns 1.
        int skip = 0;
        int sleeptime = (int) (frameTime - (System.currentTimeMillis() - start));
        if (sleeptime > 15) {
            skip = 1;
        } else if (sleeptime < 10) {
            sleeptime = 10;
            skip = -1;
        }
        try {
            Thread.sleep(sleeptime);
        } catch (Exception ex) {
        }
        return skip;
    }

    void playMusic(String resource,int loops) {
        // Stop existing playback then start a new player for the requested MIDI track.
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
            } catch (Exception exception2) {
            }
        }

        // A new track starts only when one is named and music is on, so passing null just stops
        // playback.
        if (resource != null && musicEnabled) {
            try {
                musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(resource),"audio/midi");
                musicPlayer.realize();
                // A loop count of -1 repeats the track without end, and 1 plays it once; the
                // volume is set to 50 on a scale of 0 to 100.
                musicPlayer.setLoopCount(loops);
                VolumeControl volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
                volumeControl.setLevel(50);
                musicPlayer.start();
            } catch (Exception exception) {
            }
        }
    }
}
