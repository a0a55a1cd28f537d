/*
 * Runs one level of a picture word puzzle. It shows the level's image, builds one or two rows of
 * letter targets from string resources, and lays out a shuffled grid of draggable letter tiles
 * padded with random letters to a multiple of eight. Drags go through the DragController and
 * DragLayer to the LetterTarget drop targets, which call back into checkCorrect; that method locks
 * finished rows, lets a row accept the other row's word, and advances the level once both rows are
 * done. A bee hint flies a matching tile onto an unlocked target in three chained animations.
 * Progress on the first word is saved as JSON on pause and restored on the first load, and from
 * level 21 an overlay gates play behind an in-app purchase made through the bound billing service.
 */
package com.zallavio.wordsinapic.kids.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.vending.billing.IInAppBillingService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;
import com.zallavio.wordsinapic.kids.R;
import com.zallavio.wordsinapic.kids.application.WordsInAPic;
import com.zallavio.wordsinapic.kids.controls.CompleteControl;
import com.zallavio.wordsinapic.kids.controls.EnlargeImageControl;
import com.zallavio.wordsinapic.kids.controls.LevelCompleteControl;
import com.zallavio.wordsinapic.kids.drag.DragController;
import com.zallavio.wordsinapic.kids.drag.DragLayer;
import com.zallavio.wordsinapic.kids.drag.LetterTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the touch listener for every letter tile, the listener for every LetterTarget and the
 * listener for both completion dialogs, so all their callbacks land on this one instance and share
 * its fields.
 */
public class GameActivity extends SherlockActivity implements View.OnTouchListener, LetterTarget.LetterTargetListener, CompleteControl.CompleteControlEventListener, LevelCompleteControl.LevelCompleteControlEventListener {
	// Game
	private ArrayList<Button> letters;
	/**
	 * Targets of the first row, in word order; index i matches the i-th saved entry in
	 * saveLevelState and restoreLevelState.
	 */
	private ArrayList<LetterTarget> word1Letters;
	/**
	 * Targets of the second row; empty when one word is played, and checkWord then reports this
	 * row as complete, so one-word levels finish on the first row alone.
	 */
	private ArrayList<LetterTarget> word2Letters;
	/**
	 * Number of rows in play, 1 or 2: difficulty 1 gives one row, and difficulties 2 and 3 both
	 * give two, with 3 using the third word resource for the second row.
	 */
	private int wordCount;
	/**
	 * Set by checkCorrect from checkWord and read by beeHelp to aim hints at an unfinished row.
	 */
	private boolean word1Complete;
	private boolean word2Complete;
	private CompleteControl completeControl;
	private LevelCompleteControl levelCompleteControl;
	private EnlargeImageControl enlargeImageControl;
	private RelativeLayout purchaseRoot;
	/**
	 * True once a level- or game-complete dialog is showing; saveLevelState then writes nothing,
	 * so a finished level is not restored later.
	 */
	private boolean isComplete;
	/**
	 * True from the start of the bee's first animation until its return trip ends; beeHelp ignores
	 * taps in between.
	 */
	private boolean beeAnimating;
	private DragController mDragController;
	private DragLayer mDragLayer;
	private Menu menu;

	// Purchasing
	ArrayList<String> skuList = new ArrayList<String>();
	/**
	 * Null until the billing service connects and again after a disconnect; requestProducts and
	 * yesPurchaseButtonClicked call it from worker threads.
	 */
	IInAppBillingService mService;
	/**
	 * Bound in showPurchaseDialog and unbound when the purchase overlay fades out; the connection
	 * is what starts the product query.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			// Converts the binder to the billing interface before requestProducts uses it from its
			// worker thread.
			mService = IInAppBillingService.Stub.asInterface(service);
			requestProducts();
		}
	};
	private RelativeLayout purchaseOverlay;
	/**
	 * Stays disabled until requestProducts has fetched a price and appended it to the label, so a
	 * purchase can't start before the service has answered.
	 */
	Button yesPurchaseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		// The controller must exist before the layer receives it and before any LetterTarget is
		// built, because createWordLetter registers each target with it.
		mDragController = new DragController(this);

	    mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
	    mDragLayer.setDragController(mDragController);

	    // Set up the actionbar
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));

	    // Setup Sounds
	    ((WordsInAPic) getApplicationContext()).setupSounds();

		// Initialize arrays
		this.word1Letters = new ArrayList<LetterTarget>();
		this.word2Letters = new ArrayList<LetterTarget>();

		// Set enlarge to image
	    ImageView imageView = (ImageView) findViewById(R.id.game_imageView);
	    imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enlargeImage();
			}
		});
	    ImageView enlargeImage = (ImageView) findViewById(R.id.game_enlargeView);
	    enlargeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enlargeImage();
			}
		});

	    // Bee help
	    ImageView beeImageView = (ImageView) findViewById(R.id.game_beeView);
	    beeImageView.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		beeHelp();
	    	}
	    });

		// Every layout pass reruns positionBee, so the bee stays half over the enlarge view after
		// sizes change.
		ViewTreeObserver vto = enlargeImage.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    public void onGlobalLayout() {
		    	positionBee();
		    }
		});

	    // This first loadLevel runs before onResume sets isInitialized, so it is the only load
	    // that restores saved progress.
	    loadLevel();
	}

	/**
	 * Saves progress on each pause while a puzzle is on screen, then stops background audio.
	 */
	public void onPause() {
	    super.onPause();

	    WordsInAPic wordsInAPic = ((WordsInAPic) getApplicationContext());
	    int level = wordsInAPic.getLevel();
	    // Past the last level no puzzle is on screen, so there is nothing to save.
	    int MAX_LEVELS = Integer.parseInt(getResources().getString(R.string.MAX_LEVELS));
	    if (level <= MAX_LEVELS) {
	    	saveLevelState();
	    }

	    wordsInAPic.stopBackground();
	}

	/**
	 * False only until the first onResume or first loadLevel; later loads such as a reset or the
	 * next level start clean instead of restoring.
	 */
	boolean isInitialized;
	public void onResume() {
	    super.onResume();
 	   	isInitialized = true;
 	    WordsInAPic wordsInAPic = ((WordsInAPic) getApplicationContext());
 	    wordsInAPic.playBackground();
 	    positionBee();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    // Request code 1001 is the purchase flow; other results go to the base class.
	    if (!handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	private void positionBee() {
	    ImageView beeImageView = (ImageView) findViewById(R.id.game_beeView);
	    ImageView enlargeImageView = (ImageView) findViewById(R.id.game_enlargeView);
	    int[] enlargePosition = new int[2];
	    enlargeImageView.getLocationInWindow(enlargePosition);

	    // Move bee so half of it sits above the enlarge view
	    RelativeLayout.LayoutParams beeLP = (RelativeLayout.LayoutParams)beeImageView.getLayoutParams();
	    // Example: an enlarge view top of 300 and a bee height of 80 give a top margin of 260, so
	    // the bee's middle sits on the enlarge view's top edge.
	    int topMargin = enlargeImageView.getTop() - (beeImageView.getHeight() / 2);
	    // Only a change lays the views out again: this runs after every layout
	    if (beeLP.topMargin != topMargin) {
	    	beeLP.topMargin = topMargin;
	    	beeImageView.setLayoutParams(beeLP);
	    }
	}

	/**
	 * The analytics screen name carries the current level, for example Game - Level 7.
	 */
	public void onStart() {
	    super.onStart();

	    EasyTracker.getInstance().activityStart(this);

	    WordsInAPic wordsInAPic = ((WordsInAPic) getApplicationContext());
	    int level = wordsInAPic.getLevel();

	    EasyTracker.getTracker().sendView("Game - Level " + level);

	    positionBee();
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Only ACTION_DOWN starts a drag and reports the event as handled; every other action returns
	 * false.
	 */
	public boolean onTouch(View v, MotionEvent ev) {
		final int action = ev.getAction();
		boolean handledHere = false;
		if (action == MotionEvent.ACTION_DOWN) {
			handledHere = startDrag (v);
		}
		return handledHere;
	}

    /**
     * Writes the level number and, for each first-row target in order, its expected letter, the
     * text of the tile on it or null, and its lock state. Only the first row is stored, and a JSON
     * error drops the save without notice.
     */
    private void saveLevelState() {
    	try {

    		if (!isComplete) {
        		JSONObject json = new JSONObject();

        		WordsInAPic wordsInAPic = ((WordsInAPic) getApplicationContext());
        		json.put("level",wordsInAPic.getLevel());

        		JSONArray word1Json = new JSONArray();
        		for (LetterTarget letter : word1Letters) {
        			JSONObject letterJson = new JSONObject();
        			letterJson.put("letter", "" + letter.letter);
        			if (letter.currentLetter != null) {
        				letterJson.put("current_letter", "" + letter.currentLetter.getText());
        			} else {
        				// restoreLevelState reads this with isNull, which is true both for JSON
        				// null and for a key that is absent.
        				letterJson.put("current_letter", null);
        			}
        			letterJson.put("is_locked", letter.isLocked());
        			word1Json.put(letterJson);
        		}
        		json.put("word1_letters",word1Json);

        		wordsInAPic.saveLevelState(json.toString());
        	}
    	} catch (JSONException e) {

    	}
	}

    /**
     * Returns the first visible tile whose text equals the given letter, or null when none is
     * left; hidden tiles are skipped, and placed tiles are hidden as animateBee and
     * revealLetterInWord show.
     */
    private Button getLetter(String text) {
		for (Button b : letters) {
			String t = b.getText().toString();
			if (t.equals(text)) {
				if (b.getVisibility() == View.VISIBLE) {
					return b;
				}
			}
		}
		return null;
	}

    /**
     * Applies the saved state only when it was written for the current level. Each saved entry
     * that has a tile goes onto the target at the same index, if that index still exists, and is
     * relocked if it was locked. checkCorrect runs even when the levels differ, so fully restored
     * rows are judged at once.
     */
    private void restoreLevelState() {
    	WordsInAPic wordsInAPic = ((WordsInAPic) getApplicationContext());
    	int level = wordsInAPic.getLevel();
	    int MAX_LEVELS = Integer.parseInt(getResources().getString(R.string.MAX_LEVELS));
	    if (level <= MAX_LEVELS) {
	    	String levelState = wordsInAPic.getLevelState();
		    if (levelState != null) {
		    	try {
		    		JSONObject levelJson = new JSONObject(levelState);
		    		int jsonLevel = levelJson.getInt("level");
		    		if (level == jsonLevel) {
		    			JSONArray word1Json = levelJson.getJSONArray("word1_letters");
		    			for (int i = 0; i < word1Json.length(); i++) {
		    				JSONObject letter = word1Json.getJSONObject(i);
		    				if (!letter.isNull("current_letter")) {
			    				if (i < word1Letters.size()) {
			    					LetterTarget target = word1Letters.get(i);
			    					// loadLetters shuffled the tiles again, so the placement
			    					// matches on the letter text, not on the tile that was saved;
			    					// the result is null when no visible tile has that letter.
			    					Button dropLetter = getLetter(letter.getString("current_letter"));
			    					target.setButton(dropLetter);
			    					if (letter.getBoolean("is_locked")) {
			    						target.lockLetter();
			    					}
			    				}
			    			}
		    			}
		    		}
		    		checkCorrect();
		    	} catch (JSONException e) {

		    	}
		    }
	    }
    }

    /**
     * Passes the tile itself as the drag info and asks for a move drag; the return is always true,
     * so the touch counts as consumed.
     */
    public boolean startDrag (View v)
	{
		Object dragInfo = v;
		mDragController.startDrag (v, mDragLayer, dragInfo, DragController.DRAG_ACTION_MOVE);
		return true;
	}


	/**
	 * Hides the action bar at once; the enlarge dialog is built 50 ms later on the UI thread,
	 * after the worker thread's sleep.
	 */
	private void enlargeImage() {
		getSupportActionBar().hide();

		new Thread(new Runnable() { public void run() {
		    try {
		        Thread.sleep(50);
		    } catch (InterruptedException e) {
		    }

		    runOnUiThread(new Runnable() {
				public void run() {
					enlargeImageControl = new EnlargeImageControl(GameActivity.this, (RelativeLayout) findViewById(R.id.rootLayout));
				    enlargeImageControl.showDialog();
				}
			});
		}}).start();
	}

	/**
	 * Stops background audio when the user is leaving the activity.
	 */
	public void onUserLeaveHint() {
		WordsInAPic wordsInAPic = (WordsInAPic) getApplicationContext();
		wordsInAPic.stopBackground();
	}

	// Load
    private void loadLevel() {
	    // Also used for resets and next levels, so the bar that the level-complete and enlarge
	    // views hide is shown again here.
	    getSupportActionBar().show();

		WordsInAPic wordsInAPic = ((WordsInAPic) getApplicationContext());
	    wordCount = wordsInAPic.getDifficulty();
	    // Difficulty 3 still plays two rows; only the second row's word resource differs, as
	    // loadWords shows.
	    if (wordCount == 3) {
	    	wordCount = 2;
	    }
	    // updateLevel does nothing until the options menu exists; onCreateOptionsMenu calls it
	    // again later.
	    updateLevel();

		// Reset state
		isComplete = false;
		beeAnimating = false;
		word1Complete = false;
		word2Complete = false;

		// Load all the components on the game
		int level = wordsInAPic.getLevel();
		int MAX_LEVELS = Integer.parseInt(getResources().getString(R.string.MAX_LEVELS));
	    EasyTracker.getInstance().activityStart(this);
		// A level above MAX_LEVELS means every level is done, so the game-complete dialog replaces
		// the board.
		if (level > MAX_LEVELS) {
			showGameComplete();
		} else {
			EasyTracker.getTracker().sendView("Game - Level " + level);

			// Both rows are emptied before loadWords refills them; restoreLevelState needs both
			// the targets and the tiles built before it runs.
			word1Letters.clear();
			word2Letters.clear();
			loadImage();
			loadWords();
			loadLetters();

			if (!isInitialized) {
				isInitialized = true;
				// Restore any state
				restoreLevelState();
			}

			// Show purchase dialog?
			if (wordsInAPic.getLevel() > 20 && !wordsInAPic.isPurchased("wordsinapic_kids_unlock_game"))
			{
				// Example: on level 21 without the unlock, the overlay appears one second after
				// the board is built; levels 1 to 20, and games already bought, position the bee
				// instead.
				new Thread(new Runnable() { public void run() {
				    try {
				        Thread.sleep(1000);
				    } catch (InterruptedException e) {
				    }
	
				    runOnUiThread(new Runnable() {
						public void run() {
							showPurchaseDialog();
						}
					});
				}}).start();
			} else {
	    		positionBee();
			}
		}
    }

    /**
     * Builds one horizontal row per word in wordsContainer, each with id 2000 plus its index and
     * placed below the previous id. Example: level 5 at difficulty 3 reads LEVEL5_WORD1 for row 0
     * and LEVEL5_WORD3 for row 1, uppercases both, and makes one LetterTarget per character,
     * whatever that character is.
     */
    private void loadWords() {
    	WordsInAPic wordsInAPic = ((WordsInAPic) getApplicationContext());
    	int level = wordsInAPic.getLevel();

    	RelativeLayout wordsContainer = (RelativeLayout) findViewById(R.id.game_wordsContainer);
    	wordsContainer.removeAllViews();

    	int rows = 0;

    	// First one will always be at least 1
    	for ( int i = 0; i < wordCount; i++) {
    		ArrayList<LetterTarget> letterArray = null;
    		String wordNum = "0";
	    	switch (i) {
	    		case 0:
	    			letterArray = word1Letters;
	    			wordNum = "1";
	    			break;
	    		case 1:
	    			letterArray = word2Letters;
	    			wordNum = wordsInAPic.getDifficulty() == 2 ? "2" : "3";
	    			break;
	    	}

	    	String wordKey = "LEVEL" + level + "_WORD" + wordNum;
	    	// getIdentifier returns 0 for a missing name and getString then throws, so every level
	    	// up to MAX_LEVELS needs the word resources its difficulty reads.
	    	int wordIdentifier = getResources().getIdentifier(wordKey, "string", "com.zallavio.wordsinapic.kids");
	    	String word = getResources().getString(wordIdentifier).toUpperCase();

	    	LinearLayout currentWord = null;

	    	// Create the words
	    	{
	    		currentWord = new LinearLayout(this);
	    		currentWord.setId(i + 2000);
	    		currentWord.setOrientation(LinearLayout.HORIZONTAL);
	    		wordsContainer.addView(currentWord);

	    		rows++;
	    		RelativeLayout.LayoutParams currentWordLP = (RelativeLayout.LayoutParams) currentWord.getLayoutParams();
	    		if (rows > 0) {
	    			currentWordLP.addRule(RelativeLayout.BELOW, i + 2000 - 1);
	    		}
	    		currentWordLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    		currentWordLP.setMargins(0, 0, 0, 8);
	    		currentWord.setLayoutParams(currentWordLP);
	    	}

	    	// Populate the words
	    	for (char c : word.toCharArray()) {
	    		LetterTarget letter = createWordLetter(c);
	    		letterArray.add(letter);
	    		currentWord.addView(letter);

	    		LinearLayout.LayoutParams letterLP = (LinearLayout.LayoutParams)letter.getLayoutParams();
	    		letterLP.rightMargin = 1;
	    		// Only the last row in play gets the extra bottom margin: row 0 with one word, row
	    		// 1 with two.
	    		if ((wordCount == 1 && i == 0) || (wordCount == 2 && i == 1)) {
	    			letterLP.bottomMargin = 5;
	    		}
	    		letter.setLayoutParams(letterLP);
	    	}
    	}
    }

    /**
     * Each target is registered as a drop target and reports back to this activity through its
     * listener.
     */
    private LetterTarget createWordLetter(char c) {
    	LetterTarget letterTarget = new LetterTarget(this,mDragController,mDragLayer);
    	letterTarget.setLetter(c);
    	letterTarget.setEventListener(this);
    	mDragController.addDropTarget(letterTarget);
    	return letterTarget;
    }

    /**
     * Returns len uppercase letters, each drawn from A to Z; a len of 0 gives an empty string.
     */
    private String genRandStringLength(int len) {
        String s = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String randomString = "";
        for (int i = 0; i < len; i++){
            Random randInt = new Random();
            int b = randInt.nextInt(s.length());
            randomString += s.substring(b, b + 1);
        }
        return randomString;
    }

    /**
     * Builds the tile pool from the words in play and pads it to a full multiple of eight with
     * random letters. Example: CAT and DOG at difficulty 2 give CATDOG, 6 letters; 6 % 8 = 6, so 8
     * - 6 = 2 random letters are added, making one full row of 8.
     */
    private void loadLetters() {
    	WordsInAPic wordsInAPic = ((WordsInAPic) getApplicationContext());
    	int level = wordsInAPic.getLevel();
    	int difficulty = wordsInAPic.getDifficulty();

    	String word1key = "LEVEL" + level + "_WORD1";
    	String word2key = "LEVEL" + level + "_WORD2";
    	String word3key = "LEVEL" + level + "_WORD3";

    	int word1Identifier = getResources().getIdentifier(word1key, "string", "com.zallavio.wordsinapic.kids");
    	int word2Identifier = getResources().getIdentifier(word2key, "string", "com.zallavio.wordsinapic.kids");
    	int word3Identifier = getResources().getIdentifier(word3key, "string", "com.zallavio.wordsinapic.kids");

    	String letterString = "";
    	if (difficulty == 1) {
    		letterString = getResources().getString(word1Identifier);
    	} else if (difficulty == 2) {
    		letterString = getResources().getString(word1Identifier) + getResources().getString(word2Identifier);
    	} else if (difficulty == 3) {
    		letterString = getResources().getString(word1Identifier) + getResources().getString(word3Identifier);
    	}

    	// Cycle through until will fit so 8 ea
    	if (letterString.length() % 8 != 0) {
    		int lettersToCreate = 8 - letterString.length() % 8;
    		letterString = letterString + genRandStringLength(lettersToCreate);
    	}

    	// Make it so always caps
    	letterString = letterString.toUpperCase();

    	// Each step removes a random remaining character and appends it, which shuffles the pool
    	// so the answer letters do not appear in order.
    	List<Character> characters = new ArrayList<Character>();
		for(char c:letterString.toCharArray()){
			characters.add(c);
		}
		StringBuilder output = new StringBuilder(letterString.length());
		while(characters.size()!=0){
			int randPicker = (int)(Math.random()*characters.size());
			output.append(characters.remove(randPicker));
		}
		letterString = output.toString();

    	RelativeLayout lettersContainer = (RelativeLayout) findViewById(R.id.game_lettersContainer);
    	lettersContainer.removeAllViews();

	    // Tile width is an eighth of the screen width less 20 pixels, rounded: a 720-pixel screen
	    // gives 700 / 8 = 87.5, plus 0.5, truncated to 88.
	    int pixels = (int) ((getResources().getDisplayMetrics().widthPixels - 20) / 8.0f + 0.5f);
	    LinearLayout.LayoutParams lettersContainerLP = (LinearLayout.LayoutParams) lettersContainer.getLayoutParams();

	    // Height covers the row count at a tile height of 1.12 times the width, plus 10. With
	    // 88-pixel tiles and 8 letters that is 88 * 1.12 + 10 = 108.56, truncated to 108. Any pool
	    // longer than 24 letters gets the four-row height.
	    if (letterString.length() > 24) {
	    	lettersContainerLP.height = (int) ( pixels * 1.12 * 4 + 10);
	    } else if (letterString.length() > 16) {
	    	lettersContainerLP.height = (int) ( pixels * 1.12 * 3 + 10);
	    } else if (letterString.length() > 8) {
	    	lettersContainerLP.height = (int) ( pixels * 1.12 * 2 + 10);
	    } else {
	    	lettersContainerLP.height = (int) ( pixels * 1.12 * 1 + 10);
	    }
	    lettersContainer.setLayoutParams(lettersContainerLP);

	    int rowCount = 0;
	    int rows = 0;
	    // Row ids start at 1001, and each new row is placed below the id before it.
	    int lastRowId = 1000;
	    LinearLayout currentRow = null;

	    // The same list is reused across levels, so its old tiles are dropped before the new ones
	    // are added.
	    if (letters == null) {
    		letters = new ArrayList<Button>();
    	} else {
    		letters.clear();
    	}

	    // Add the letters
	    for (char c : letterString.toCharArray()) {
	    	Button letter = createButton(c);
	    	letters.add(letter);

	    	// A new row starts with the first tile and after every eighth tile.
	    	if (rowCount == 8 || currentRow == null) {
	    		rowCount = 0;
	    		currentRow = new LinearLayout(this);
	    		currentRow.setId(lastRowId + 1);
	    		currentRow.setOrientation(LinearLayout.HORIZONTAL);
	    		lettersContainer.addView(currentRow);

	    		rows++;
	    		lastRowId++;
	    		RelativeLayout.LayoutParams currentRowLP = (RelativeLayout.LayoutParams) currentRow.getLayoutParams();
	    		if (rows > 0) {
	    			currentRowLP.addRule(RelativeLayout.BELOW, lastRowId - 1);
	    		}
	    		currentRowLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    		currentRow.setLayoutParams(currentRowLP);
	    	}

	    	currentRow.addView(letter);
	    	LinearLayout.LayoutParams letterLP = (LinearLayout.LayoutParams)letter.getLayoutParams();
    		letterLP.rightMargin = 1;
    		letter.setLayoutParams(letterLP);

	    	rowCount++;
	    }
    }

    /**
     * Touches on the tile go to onTouch, which starts the drag; the size matches the tile width
     * loadLetters uses for the container height.
     */
    private Button createButton(char c) {
    	Button letterButton = new Button(this);
	    letterButton.setText(c + "");
	    letterButton.setOnTouchListener(this);
	    letterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.letter));

	    int pixels = (int) ((getResources().getDisplayMetrics().widthPixels - 20) / 8.0f + 0.5f);

	    Typeface typefaceHeader = Typeface.createFromAsset(getAssets(), "fonts/LilitaOne-Regular.ttf");
	    letterButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	    letterButton.setTypeface(typefaceHeader);
	    letterButton.setTextColor(0xFF0F0F0F);
	    letterButton.setShadowLayer(1, 0, 0, 0xFFFFFFFF);
	    letterButton.setLayoutParams(new LinearLayout.LayoutParams(pixels, (int) ( pixels * 1.12)));

	    return letterButton;
    }

    /**
     * Shows drawable level_<n> for the current level; when no such drawable exists, the previous
     * image stays in place.
     */
    private void loadImage() {
    	WordsInAPic wordsInAPic = ((WordsInAPic) getApplicationContext());
		int level = wordsInAPic.getLevel();

		String key = "level_" + level;
		int levelIdentifier = getResources().getIdentifier(key, "drawable", "com.zallavio.wordsinapic.kids");

		ImageView imageView = (ImageView) findViewById(R.id.game_imageView);
		if (levelIdentifier != 0)
		{
			imageView.setImageDrawable(getResources().getDrawable(levelIdentifier));
		}
    }

    // Bee actions
    private void beeHelp() {
    	// No hint is given while the bee is flying or once both rows are finished.
    	if (beeAnimating || (word1Complete && word2Complete)) return;

    	Random rand = new Random();
    	ArrayList<LetterTarget> letterArray;
    	// rand.nextInt(100) % wordCount + 1 equals 1 when the remainder is 0. That always holds
    	// with one row, and holds for even draws with two rows; a row that is already complete
    	// passes the hint to the other row.
    	if (rand.nextInt(100) % wordCount + 1 == 1) {
    		letterArray = !word1Complete ? word1Letters : word2Letters;
    	} else {
    		letterArray = !word2Complete ? word2Letters : word1Letters;
    	}
    	// Draws indexes again and again until one lands on an unlocked target.
    	LetterTarget target = letterArray.get(rand.nextInt(100) % letterArray.size());
    	while (target.isLocked()) {
    		target = letterArray.get(rand.nextInt(100) % letterArray.size());
    	}

    	// Scans the tiles in order for the first one whose letter matches the target, ignoring
    	// case, and that no locked target in either row holds; the check below skips the hint when
    	// the loop ends on a tile with another letter.
    	Button letter = null;
    	for (int j = 0; j < letters.size(); j++) {
			letter = letters.get(j);
			if (letter.getText().toString().toUpperCase().equals((target.letter + "").toUpperCase()))
			{
				// Make sure letter is not locked
				boolean letterLocked = false;
				for (LetterTarget currentTarget : word1Letters) {
         			if (currentTarget.currentLetter == letter) {
         				if (currentTarget.isLocked()) {
         					letterLocked = true;
         				}
         			}
         		}
				for (LetterTarget currentTarget : word2Letters) {
         			if (currentTarget.currentLetter == letter) {
         				if (currentTarget.isLocked()) {
         					letterLocked = true;
         				}
         			}
         		}
				if (!letterLocked) {
					break;
				}
			}
		}
		if (letter != null && letter.getText().toString().toUpperCase().equals((target.letter + "").toUpperCase())) {

    		 {
         		 // The chosen tile is taken off any target in either row, the target's current
         		 // tile goes back to the pool, and the chosen tile is made visible so it can be
         		 // seen flying.
         		 for (LetterTarget currentTarget : word1Letters) {
         			if ( currentTarget.currentLetter == letter) {
         				currentTarget.setButton(null);
         				break;
         			}
         		 }
         	}
        	 {
         		 for (LetterTarget currentTarget : word2Letters) {
         			if ( currentTarget.currentLetter == letter) {
         				currentTarget.setButton(null);
         				break;
         			}
         		}
         	}
        	if (target.currentLetter != null) {
        		target.currentLetter.setVisibility(View.VISIBLE);
        		target.currentLetter = null;
        	}
        	letter.setVisibility(View.VISIBLE);

        	final Button animateLetter = letter;
        	final LetterTarget animateTarget = target;

        	// Animate the bee after a short delay
		    new Thread(new Runnable() { public void run() {
		    	try {
			        Thread.sleep(500);
			    } catch (InterruptedException e) {
			    }

		    	runOnUiThread(new Runnable() { public void run() {
		    		animateBee(animateLetter, animateTarget);
		    	}});

		    }}).start();
    	}
    }

    /**
     * Plays three chained phases. The bee shrinks to 0.8 and flies to the tile over 2000 ms, then
     * grows back and flies to the target with the tile for 2000 ms, then returns home over 1200
     * ms. The offsets are relative to the bee's laid-out spot, which fillAfter never moves, so
     * each phase starts from the offset where the previous phase ended.
     */
    private void animateBee(final Button letter, final LetterTarget target) {
    	final WordsInAPic wordsInAPic = (WordsInAPic) getApplicationContext();
    	wordsInAPic.playBee();
    	beeAnimating = true;

    	final ImageView beeImageView = (ImageView) findViewById(R.id.game_beeView);

    	// Bee to letter
    	AnimationSet beeToLetterAnimation = new AnimationSet(false);
    	beeToLetterAnimation.setFillAfter(true);
    	ScaleAnimation scaleDownBee = new ScaleAnimation(1.0f, 0.8f,1.0f, 0.8f);
    	scaleDownBee.setDuration(2000);
    	int[] letterLocation = new int[2];
    	// Window positions are read before the bee moves; each offset is the tile position minus
    	// the bee position.
    	letter.getLocationInWindow(letterLocation);
    	int[] targetLocation = new int[2];
    	target.getLocationInWindow(targetLocation);
    	int[] beeLocation = new int[2];
    	beeImageView.getLocationInWindow(beeLocation);
    	TranslateAnimation moveBeeToLetter = new TranslateAnimation(Animation.ABSOLUTE,
    			0, Animation.ABSOLUTE, letterLocation[0] - beeLocation[0], Animation.ABSOLUTE,
    			0, Animation.ABSOLUTE, letterLocation[1] - beeLocation[1]);
    	moveBeeToLetter.setDuration(2000);
    	beeToLetterAnimation.addAnimation(scaleDownBee);
    	beeToLetterAnimation.addAnimation(moveBeeToLetter);
    	beeImageView.startAnimation(beeToLetterAnimation);
    	beeToLetterAnimation.setAnimationListener(new Animation.AnimationListener() {
    		public void onAnimationStart(Animation animation) {

    		}
    		public void onAnimationRepeat(Animation animation) {

    		}
    		public void onAnimationEnd(Animation animation) {
    			// Now to the tile
    			AnimationSet beeToTargetAnimation = new AnimationSet(false);
    	    	beeToTargetAnimation.setFillAfter(true);
    	    	AnimationSet letterToTargetAnimation = new AnimationSet(false);
    	    	letterToTargetAnimation.setFillAfter(false);
    	    	ScaleAnimation scaleUpBee = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f);
    	    	scaleUpBee.setDuration(2000);
    	    	int[] letterLocation = new int[2];
    	    	letter.getLocationInWindow(letterLocation);
    	    	final int[] targetLocation = new int[2];
    	    	target.getLocationInWindow(targetLocation);
    	    	final int[] beeLocation = new int[2];
    	    	beeImageView.getLocationInWindow(beeLocation);
    	    	TranslateAnimation moveBeeToTarget = new TranslateAnimation(
    	    			Animation.ABSOLUTE, letterLocation[0] - beeLocation[0],
    	    			Animation.ABSOLUTE, targetLocation[0] - beeLocation[0],
    	    			Animation.ABSOLUTE, letterLocation[1] - beeLocation[1],
    	    			Animation.ABSOLUTE, targetLocation[1] - beeLocation[1] );
    	    	moveBeeToTarget.setDuration(2000);
    	    	// The tile travels from its own spot to 10 pixels left of the target's x.
    	    	// fillAfter is false on this set, so the tile would snap back at the end, which is
    	    	// why the end callback hides it.
    	    	TranslateAnimation moveLetterToTarget = new TranslateAnimation(
    	    			Animation.ABSOLUTE, 0,
    	    			Animation.ABSOLUTE, targetLocation[0] - letterLocation[0] - 10,
    	    			Animation.ABSOLUTE, 0,
    	    			Animation.ABSOLUTE, targetLocation[1] - letterLocation[1]);
    	    	moveLetterToTarget.setDuration(2000);
    	    	beeToTargetAnimation.addAnimation(scaleUpBee);
    	    	beeToTargetAnimation.addAnimation(moveBeeToTarget);
    	    	letterToTargetAnimation.addAnimation(moveLetterToTarget);
    	    	beeImageView.startAnimation(beeToTargetAnimation);
    	    	letter.startAnimation(letterToTargetAnimation);
    	    	letterToTargetAnimation.setAnimationListener(new Animation.AnimationListener() {
    	    		public void onAnimationStart(Animation animation) {

    	    		}
    	    		public void onAnimationRepeat(Animation animation) {

    	    		}
    	    		public void onAnimationEnd(Animation animation) {

    	    			// Now back to start
    	    			AnimationSet beeToStartAnimation = new AnimationSet(false);
    	    	    	beeToStartAnimation.setFillAfter(true);
    	    			TranslateAnimation moveBeeToStart = new TranslateAnimation(
    	    	    			Animation.ABSOLUTE, targetLocation[0] - beeLocation[0],
    	    	    			Animation.ABSOLUTE, 0,
    	    	    			Animation.ABSOLUTE, targetLocation[1] - beeLocation[1],
    	    	    			Animation.ABSOLUTE, 0 );
    	    	    	moveBeeToStart.setDuration(1200);
    	    	    	beeToStartAnimation.addAnimation(moveBeeToStart);
    	    	    	beeImageView.startAnimation(beeToStartAnimation);
    	    	    	beeToStartAnimation.setAnimationListener(new Animation.AnimationListener() {
    	    	    		public void onAnimationStart(Animation animation) {

    	    	    		}
    	    	    		public void onAnimationRepeat(Animation animation) {

    	    	    		}
    	    	    		public void onAnimationEnd(Animation animation) {
    	    	    			beeAnimating = false;
    	    	    			checkCorrect();
    	    	    			wordsInAPic.stopBee();
    	    	    		}
    	    	    	});

    	    			// The tile is placed when its own flight ends, not when the bee's return
    	    			// ends; checkCorrect waits for the return so that beeAnimating is cleared
    	    			// first.
    	    			letter.setVisibility(View.GONE);
    	    			target.currentLetter = letter;
    	    			target.reveal();

    	    		}
    	    	});

    		}
    	});
    }

    // Button Listeners
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back calls disableBgStop and finishes the activity; the event still goes on to the base
    	// class.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		WordsInAPic wordsInAPic = (WordsInAPic) getApplicationContext();
    		wordsInAPic.disableBgStop();

    		getSupportActionBar().show();
    		finish();
        }
		return super.onKeyDown(keyCode, event);
    }

    // Actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
        switch (item.getItemId()) {
		    // Reset rebuilds the current level from scratch; isInitialized is already true, so
		    // saved progress is not restored.
		    case R.id.reset_level_menu_item:
		    	loadLevel();
		        break;
		    // The up button leaves the same way as Back.
		    case android.R.id.home:
            	WordsInAPic wordsInAPic = (WordsInAPic) getApplicationContext();
            	wordsInAPic.disableBgStop();
            	finish();
                break;
			default: handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_game, menu);
        // Kept so updateLevel can later write the level number into the menu's action view.
        this.menu = menu;
        updateLevel();
        return true;
    }

	/**
	 * Shows the current level number in the level menu item's action view; does nothing before the
	 * menu is created.
	 */
	private void updateLevel() {
		if (this.menu != null) {
			WordsInAPic wordsInAPic = (WordsInAPic) getApplicationContext();
			MenuItem menuItemLevel = menu.findItem(R.id.level_menu_item);
			TextView tv = (TextView) menuItemLevel.getActionView().findViewById(R.id.level_menu_item_text);
			tv.setText(""+wordsInAPic.getLevel());
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/LilitaOne-Regular.ttf");
			tv.setTypeface(typeface);
			menuItemLevel.getActionView().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
		}
	}

    // Game won
    private void showGameComplete() {
		// Setting isComplete stops saving on pause, though a level above MAX_LEVELS already skips
		// the save.
		isComplete = true;
	    completeControl = new CompleteControl(this, (RelativeLayout) findViewById(R.id.rootLayout));
	    completeControl.setEventListener(this);
	    completeControl.showDialog();
    }

    /**
     * The level counter advances before the dialog shows, so loadNextLevel's loadLevel reads the
     * new level, and a pause now saves nothing for the finished one.
     */
    private void showLevelComplete() {
    	isComplete = true;
    	WordsInAPic wordsInAPic = (WordsInAPic) getApplicationContext();
    	wordsInAPic.nextLevel();

    	getSupportActionBar().hide();

    	levelCompleteControl = new LevelCompleteControl(this, (RelativeLayout) findViewById(R.id.rootLayout));
    	levelCompleteControl.setEventListener(this);
    	levelCompleteControl.showDialog();
    }

	// Check states
    @Override
	public void checkCorrect() {
    	// There is nothing to judge until loadWords has built the first row.
    	if (word1Letters.size() == 0) {
    		return;
    	}

    	int checkWord1 = checkWord(1);
    	boolean word1AllSet = checkWord1 == 1 || checkWord1 == 2;
    	word1Complete = checkWord1 == 2;
    	if (word1AllSet && !word1Complete) {
    		// Nope, see if word1 matches word2
    		if (word1Letters.size() == word2Letters.size() && areLettersCorrect(word1Letters, word2Letters)) {
    			// After the swap, the second row's targets expect the first row's old letters, so
    			// the second row must now spell the other word.
    			flipLetters(word1Letters, word2Letters);
    			word1Complete = true;
    		}

    		// Play incorrect
            if (!word1Complete && ((WordsInAPic) getApplicationContext()).getGameSounds(this)) {
            	((WordsInAPic) getApplicationContext()).playIncorrect();
            }
    	}
    	if (word1Complete) {
    		// The sound and the locking run only while some target is still unlocked, so a
    		// finished row is not celebrated again on later checks.
    		boolean anyUnlocked = false;
    		for (LetterTarget target : word1Letters) {
    			if (!target.isLocked()) {
    				anyUnlocked = true;
    			}
    		}
    		if (anyUnlocked) {

    			correctAnimation(1);
    			for (LetterTarget target : word1Letters) {
        			if (!target.isLocked()) {
        				target.lockLetter();
        			}
            	}
    		}
    	}

    	int checkWord2 = checkWord(2);
    	boolean word2AllSet = checkWord2 == 1 || checkWord2 == 2;
    	word2Complete = checkWord2 == 2;
    	if (word2AllSet && !word2Complete) {
    		// Nope, see if word2 matches word1
    		if (word2Letters.size() == word1Letters.size() && areLettersCorrect(word2Letters,word1Letters)) {
    			flipLetters(word2Letters, word1Letters);
    			word2Complete = true;
    		}

    		// Play incorrect
            if (!word2Complete && ((WordsInAPic) getApplicationContext()).getGameSounds(this)) {
            	((WordsInAPic) getApplicationContext()).playIncorrect();
            }
    	}
    	if (word2Complete) {
    		boolean anyUnlocked = false;
    		for (LetterTarget target : word2Letters) {
    			if (!target.isLocked()) {
    				anyUnlocked = true;
    			}
    		}
    		if (anyUnlocked) {

    			correctAnimation(2);
    			for (LetterTarget target : word2Letters) {
        			if (!target.isLocked()) {
        				target.lockLetter();
        			}
            	}
    		}
    	}

    	// With one row, word2Letters is empty and checkWord(2) returns 2, so this fires as soon as
    	// the first row is done; the 1 s pause runs off the UI thread.
    	if (word1Complete && word2Complete) {
			new Thread(new Runnable() { public void run() {
			    try {
			        Thread.sleep(1000);
			    } catch (InterruptedException e) {
			    }

			    runOnUiThread(new Runnable() {
					public void run() {
						if (((WordsInAPic) getApplicationContext()).getGameSounds(GameActivity.this)) {
				    		((WordsInAPic) getApplicationContext()).playComplete();
				    	}

						showLevelComplete();
					}
				});
			}}).start();
    	}
    }

    private void correctAnimation(int word) {
    	// Play correct
    	if (((WordsInAPic) getApplicationContext()).getGameSounds(this)) {
    		((WordsInAPic) getApplicationContext()).playCorrect();
    	}
    }

    /**
     * Compares each placed tile's text with the other row's expected letter at the same index; the
     * callers make sure both lists are the same size and every target here is filled.
     */
    private boolean areLettersCorrect(ArrayList<LetterTarget> word, ArrayList<LetterTarget> otherWord) {
    	boolean correct = true;
    	for (int i = 0; i < word.size(); i++) {
    		LetterTarget word1Letter = word.get(i);
    		LetterTarget word2Letter = otherWord.get(i);
    		if (!word1Letter.currentLetter.getText().equals(word2Letter.letter + ""))
    		{
    			correct = false;
    		}
		}
    	return correct;
    }

    /**
     * Swaps the expected letter at each index between the two rows and leaves the placed tiles
     * where they are.
     */
    private void flipLetters(ArrayList<LetterTarget> word, ArrayList<LetterTarget> otherWord) {
    	for (int i = 0; i < word.size(); i++) {
    		LetterTarget word1Letter = word.get(i);
    		LetterTarget word2Letter = otherWord.get(i);
    		char tmpLetter = word2Letter.letter;
    		word2Letter.letter = word1Letter.letter;
    		word1Letter.letter = tmpLetter;
		}
    }

    /**
     * Example: targets expecting C, A, T that hold C, A, O are all set but not all correct, giving
     * 1; holding C and A with T empty gives 0; an empty list gives 2.
     */
    public int checkWord(int word) {
    	ArrayList<LetterTarget> wordLetters = null;
    	switch (word) {
	    	case 1:
	    		wordLetters = word1Letters;
	    		break;
	    	case 2:
	    		wordLetters = word2Letters;
	    		break;
    	}

    	boolean wordComplete = true;
    	boolean wordAllSet = true;
    	for (LetterTarget target : wordLetters) {
    		if (!target.isCorrect()) {
    			wordComplete = false;
    		}
    		if (!target.isSet()) {
    			wordAllSet = false;
    		}
    	}

    	int complete = 0;
    	if (wordComplete) {
    		complete = 2;
    	} else if (wordAllSet && !wordComplete) {
    		complete = 1;
    	}

    	return complete;
    }

    private boolean hasRevealed;
    /**
     * Runs once per activity instance, because only this method sets hasRevealed and nothing in
     * this class clears it; it picks from the first row.
     */
    public void revealLetterInWord(int word) {
    	if (hasRevealed) return;
    	hasRevealed = true;

    	ArrayList<LetterTarget> wordLetters = null;
    	switch (word) {
	    	case 1:
	    		wordLetters = word1Letters;
	    		break;
    	}

    	Random rand = new Random();
    	boolean letterFound = false;
    	LetterTarget letterTarget = null;

    	// Returns early when every target is locked, so the random pick below always has an
    	// unlocked target to find.
    	boolean allLocked = true;
    	for (int i = 0; i < wordLetters.size(); i++) {
    		if (!wordLetters.get(i).isLocked()) {
    			allLocked = false;
    		}
    	}
    	if (allLocked) return;

    	while (!letterFound) {
    		int index = rand.nextInt(wordLetters.size());
    		letterTarget = wordLetters.get(index);
    		if (!letterTarget.isLocked()) {
    			break;
    		}
    	}

    	// A target that already holds the right tile is only revealed. Otherwise a matching tile,
    	// compared with case here unlike beeHelp, that no locked first-row target holds is moved
    	// onto the target and hidden.
    	if (!letterTarget.isCorrect()) {
    		Button letter = null;
    		for (int j = 0; j < letters.size(); j++) {
    			letter = letters.get(j);
    			if (letter.getText().toString().equals(letterTarget.letter + ""))
    			{
    				// Make sure letter is not locked
    				boolean letterLocked = false;
     				for (LetterTarget currentTarget : word1Letters) {
             			if (currentTarget.currentLetter == letter) {
             				if (currentTarget.isLocked()) {
             					letterLocked = true;
             				}
             			}
             		}
    				if (!letterLocked) {
    					break;
    				}
    			}
    		}
    		if (letter != null && letter.getText().toString().equals(letterTarget.letter + ""))
			{
    			{
	        		 for (LetterTarget currentTarget : word1Letters) {
	        			if ( currentTarget.currentLetter == letter) {
	        				currentTarget.setButton(null);
	        				break;
	        			}
	        		 }
	        	}

	        	if (letterTarget.currentLetter != null) {
	        		letterTarget.currentLetter.setVisibility(View.VISIBLE);
	        		letterTarget.currentLetter = null;
	        	}
	        	letterTarget.currentLetter = letter;
	        	letter.setVisibility(View.GONE);
	        	letterTarget.reveal();
			} else {
				// With no free matching tile nothing changes, and checkCorrect is skipped.
				return;
			}
    	} else {
    		letterTarget.reveal();
    	}

    	checkCorrect();
    }
    
    // Methods inherited from Complete Control Interface
    @Override
    public void loadNextLevel() {
    	// showLevelComplete has already advanced the level, so this loads the next one.
    	loadLevel();
    }
    
    @Override
    public void rateWordsInAPic() {
    	// Opens this package's store listing through ACTION_VIEW.
    	Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zallavio.wordsinapic.kids"));
    	startActivity(rateIntent);
    }
    
    @Override
    public void likeOnFacebook() {
    	Intent i;
    	try {
    		// getPackageInfo throws when the app is not installed, and the web page is opened
    		// instead.
    		getPackageManager().getPackageInfo("com.facebook.katana", 0);
    		i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
    	} catch (Exception e) {
    		i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleGamePage"));
    	}
    	startActivity(i);
    }
    
    @Override
    public void checkoutFriends() {
    	
    }
    
    @Override
    public void bragLevelComplete() {
    	
    }

    /**
     * Reloading runs loadLevel's purchase check again, now with the purchase recorded.
     */
    public void gamePurchased() {
    	loadLevel();
    }

    /**
     * Declining the purchase leaves the game screen.
     */
    public void gamePurchaseCancelled() {
    	WordsInAPic wordsInAPic = (WordsInAPic) getApplicationContext();
    	wordsInAPic.disableBgStop();
    	finish();
    }

	// Purchase Dialog
	public void showPurchaseDialog() {
		// Get root relative layout
		purchaseRoot = (RelativeLayout) findViewById(R.id.rootLayout);

    	// Request product
		skuList.clear();
		// requestProducts sends this list once the billing service connects.
		skuList.add("wordsinapic_kids_unlock_game");

    	Typeface typefaceHeader = Typeface.createFromAsset(getAssets(), "fonts/LilitaOne-Regular.ttf");

		// Put message back up
    	purchaseOverlay = new RelativeLayout(this);
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	purchaseOverlay.setLayoutParams(lp);
    	// Clickable, so touches on the dimmed area do not reach the board beneath.
    	purchaseOverlay.setClickable(true);
    	purchaseOverlay.setBackgroundColor(0xBB000000);
    	purchaseOverlay.setPadding(20, 20, 20, 20);

    	RelativeLayout purchaseView = new RelativeLayout(this);
    	purchaseView.setBackgroundColor(0xFFDCDCDC);
    	purchaseView.setPadding(20,20,20,20);

    	RelativeLayout.LayoutParams purchaseViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
   		purchaseViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
   		purchaseView.setLayoutParams(purchaseViewLP);

    	TextView textViewPurchaseLevelsTitle = new TextView(this);
    	textViewPurchaseLevelsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    	textViewPurchaseLevelsTitle.setText(getResources().getString(R.string.PURCHASE_GAME_TITLE));
    	textViewPurchaseLevelsTitle.setTextColor(0xFF5D6A96);
    	textViewPurchaseLevelsTitle.setTypeface(typefaceHeader);
    	// Ids 1001 to 1004 chain the title, the rule, the text and the buttons through BELOW rules
    	// inside purchaseView.
    	textViewPurchaseLevelsTitle.setId(1001);
    	textViewPurchaseLevelsTitle.setShadowLayer(1, 1, 1, 0xFF000000);

    	purchaseView.addView(textViewPurchaseLevelsTitle);
    	RelativeLayout.LayoutParams textViewPurchaseLevelsTitleLP = (RelativeLayout.LayoutParams) textViewPurchaseLevelsTitle.getLayoutParams();
   		textViewPurchaseLevelsTitleLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
   		textViewPurchaseLevelsTitle.setLayoutParams(textViewPurchaseLevelsTitleLP);

   		RelativeLayout purchaseViewTitleLine = new RelativeLayout(this);
   		purchaseViewTitleLine.setBackgroundColor(0xFF5D6A96);
   		purchaseViewTitleLine.setId(1002);

    	RelativeLayout.LayoutParams purchaseViewTitleLineLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
   		purchaseViewTitleLineLP.addRule(RelativeLayout.CENTER_IN_PARENT);
   		purchaseViewTitleLineLP.addRule(RelativeLayout.BELOW, 1001);
   		purchaseViewTitleLine.setLayoutParams(purchaseViewTitleLineLP);
   		purchaseView.addView(purchaseViewTitleLine);

		TextView textViewPurchaseText = new TextView(this);
		textViewPurchaseText.setText(getResources().getString(R.string.PURCHASE_GAME_TEXT));
		textViewPurchaseText.setId(1003);
		textViewPurchaseText.setTextColor(0xFF000000);
		textViewPurchaseText.setShadowLayer(1, 1, 1, 0xFFFFFFFF);
		textViewPurchaseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textViewPurchaseText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

		purchaseView.addView(textViewPurchaseText);
		RelativeLayout.LayoutParams textViewPurchaseTextLP = (RelativeLayout.LayoutParams) textViewPurchaseText.getLayoutParams();
		textViewPurchaseTextLP.addRule(RelativeLayout.BELOW, 1002);
		textViewPurchaseTextLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textViewPurchaseTextLP.setMargins(0, 10, 0, 10);
		textViewPurchaseText.setLayoutParams(textViewPurchaseTextLP);

		LinearLayout buttonsContainer = new LinearLayout(this);
		buttonsContainer.setId(1004);

    	yesPurchaseButton = new Button(this);
    	yesPurchaseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_medium));
    	yesPurchaseButton.setTypeface(typefaceHeader);
    	yesPurchaseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	yesPurchaseButton.setTextColor(0xFFFFFFFF);
    	yesPurchaseButton.setEnabled(false);
    	yesPurchaseButton.setShadowLayer(1, 1, 1, 0xFF000000);
    	yesPurchaseButton.setText(getResources().getString(R.string.PURCHASE_GAME_YES));
    	yesPurchaseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				yesPurchaseButtonClicked();
			}
		});
    	buttonsContainer.addView(yesPurchaseButton);

    	LinearLayout.LayoutParams yesPurchaseButtonLP = ((LinearLayout.LayoutParams)yesPurchaseButton.getLayoutParams());
    	yesPurchaseButtonLP.setMargins(0, 0, 5, 0);
    	yesPurchaseButtonLP.height = LinearLayout.LayoutParams.MATCH_PARENT;
    	yesPurchaseButton.setLayoutParams(yesPurchaseButtonLP);

    	Button noButton = new Button(this);
    	noButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_medium));
    	noButton.setTypeface(typefaceHeader);
    	noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	noButton.setTextColor(0xFFFFFFFF);
    	noButton.setShadowLayer(1, 1, 1, 0xFF000000);
    	noButton.setText(getResources().getString(R.string.PURCHASE_GAME_NO));
    	noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				noButtonClicked();
			}
		});

    	buttonsContainer.addView(noButton);
    	LinearLayout.LayoutParams noButtonLP = ((LinearLayout.LayoutParams)noButton.getLayoutParams());
    	noButtonLP.setMargins(5, 0, 0, 0);
    	noButton.setLayoutParams(noButtonLP);

    	purchaseView.addView(buttonsContainer);
    	RelativeLayout.LayoutParams buttonsContainerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	buttonsContainerLP.addRule(RelativeLayout.BELOW, 1003);
    	buttonsContainerLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	buttonsContainerLP.setMargins(0, 10, 0, 10);
    	buttonsContainer.setLayoutParams(buttonsContainerLP);

    	purchaseOverlay.addView(purchaseView);
    	purchaseRoot.addView(purchaseOverlay);

    	// Fades in over 500 ms; fillAfter keeps the overlay opaque afterwards.
    	AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		purchaseOverlay.startAnimation(anim);

		// Setup services
		bindService(new
                Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                mServiceConn, Context.BIND_AUTO_CREATE);
    }

	/**
	 * Runs the details query on a worker thread with version 3 of the billing API, for the SKUs in
	 * skuList. RESPONSE_CODE 0 enables the buy button with the price added; a details entry that
	 * won't parse, or a remote error, cancels the purchase flow.
	 */
	private void requestProducts() {
		new Thread(new Runnable() {
			public void run() {
				// Query the product details
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

				try {
					Bundle skuDetails = mService.getSkuDetails(3,
							getPackageName(), "inapp", querySkus);

					int response = skuDetails.getInt("RESPONSE_CODE");
					if (response == 0) {
						ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
						for (String thisResponse : responseList) {
							try {
								JSONObject object = new JSONObject(thisResponse);
								final String price = object.getString("price");

								runOnUiThread(new Runnable() {
									public void run() {
										yesPurchaseButton.setEnabled(true);
										// The price goes on a new line under the existing label
										// text.
										yesPurchaseButton.setText(yesPurchaseButton.getText() + "\n" + price);
									}
								});

							} catch (JSONException e) {
								cancelPurchase();
							}
						}
					}
				} catch (RemoteException e) {
					cancelPurchase();
				}
			}
		}).start();
	}

	/**
	 * Fades the overlay out over 500 ms, then shows the bar, removes the overlay and unbinds the
	 * billing service.
	 */
	private void removePurchaseOverlay() {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				getSupportActionBar().show();

				purchaseRoot.removeView(purchaseOverlay);
				if (mServiceConn != null) unbindService(mServiceConn);
			}
		});
		purchaseOverlay.startAnimation(anim);
	}

	/**
	 * getBuyIntent runs off the UI thread. Response 0 launches the buy screen with request code
	 * 1001, whose result returns through handleActivityResult; response 7 means the item is
	 * already owned, so it is handled as purchased; any other code cancels.
	 */
	private void yesPurchaseButtonClicked() {
		// Do purchase on another thread
		new Thread(new Runnable()
		{
			public void run()  {
				try {
					Bundle buyIntentBundle = mService.getBuyIntent(3,
							getPackageName(), "wordsinapic_kids_unlock_game",
							"inapp", "");
					if (buyIntentBundle.getInt("RESPONSE_CODE") == 0)
					{
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						if (pendingIntent != null)
						{
							startIntentSenderForResult(pendingIntent.getIntentSender(),
		                           1001, new Intent(), 0, 0, 0);
						} else {
							cancelPurchase();
						}
					} else if (buyIntentBundle.getInt("RESPONSE_CODE") == 7) {
						runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(GameActivity.this, getResources().getString(R.string.PURCHASE_GAME_RESTORED), Toast.LENGTH_LONG).show();
							purchased();
						} });
					} else {
						cancelPurchase();
					}
				} catch (RemoteException e) {
					cancelPurchase();
				} catch (IntentSender.SendIntentException e) {
					cancelPurchase();
				}
			}
		}).start();

	}
	/**
	 * Closing the overlay and finishing the activity happen together.
	 */
	private void noButtonClicked() {
		removePurchaseOverlay();
		gamePurchaseCancelled();
	}

	private void cancelPurchase() {
		// Called from the purchase threads too: a Toast and the views need the UI thread
		runOnUiThread(new Runnable() { public void run() {
		Toast.makeText(GameActivity.this, getResources().getString(R.string.PURCHASE_GAME_FAILED), Toast.LENGTH_LONG).show();
		removePurchaseOverlay();
		gamePurchaseCancelled();
		} });
	}

	/**
	 * Records the unlock in the application, then closes the overlay and reloads the level.
	 */
	private void purchased() {
		final WordsInAPic app = ((WordsInAPic)getApplicationContext());
		app.setHasPurchased();
		app.setPurchased("wordsinapic_kids_unlock_game");
		removePurchaseOverlay();
		gamePurchased();
	}

	/**
	 * Returns true for request code 1001 whatever the outcome, so the base class never sees
	 * purchase results. With RESULT_OK, response 7 counts as owned; otherwise purchaseState 0 in
	 * the purchase JSON is a completed purchase that is logged to analytics and applied, and any
	 * other state or unreadable JSON cancels.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if (requestCode == 1001) {
	        // RESPONSE_CODE reads as 0 when the extra is absent.
	        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	        if (resultCode == RESULT_OK) {
	        	if (responseCode == 7) {
	        		purchased();
	        	} else {
		            try {
		                JSONObject jo = new JSONObject(purchaseData);
		                String sku = jo.getString("productId");

		                if (jo.getInt("purchaseState") == 0) {
		                	Toast.makeText(this, "Your purchase was completed.", Toast.LENGTH_LONG).show();
		                	// Example: 3.99 times 1e6 gives 3,990,000 micros for both the order
		                	// total and the item price.
		                	float price = 3.99f;

		                	// Record purchase in ga
		                	Transaction myTrans = new Transaction.Builder(
		                		    jo.getString("orderId"),  // (String) Transaction ID
		                		    (long) (price * 1e6f))    // (long) Order total (in micros)
		                		  .setAffiliation("In-App Store - Android")
		                		  .setTotalTaxInMicros(0)
		                		  .setShippingCostInMicros(0)
		                		  .setCurrencyCode("USD")
		                		  .build();
		                		myTrans.addItem(
		                		  new Transaction.Item.Builder(
		                		      sku,    // (String) Item SKU
		                		      sku,        // (String) Item name
		                		      (long) (price * 1e6f), // (long) Item price (in micros)
		                		      1)                    // (long) Item quantity
		                		    .setProductCategory("Game products")
		                		    .build());

		                	Tracker myTracker = EasyTracker.getTracker();
		                	myTracker.sendTransaction(myTrans);

		                	purchased();
		                } else {
		                	cancelPurchase();
		                }
		            } catch (JSONException e) {
		                cancelPurchase();
		            }
	        	}
	        }
	        return true;
	    }
	    return false;
	}
}
