/*
 * Shows one-time hint messages in a drawer activity, each tied to a TipType, and remembers which
 * hints have been seen. Callers go through showTip. It drops the request if the activity or type
 * is null or a 10-second cooldown is running, and otherwise dispatches to a per-tip method. Each
 * per-tip method skips a tip already marked shown unless AppSettings.showTipsAlways is set.
 * Otherwise it starts the cooldown, logs an analytics event under the tip's key, displays a string
 * resource and sets the tip's flag. The flags are static fields: loadTips fills them from
 * AppTracker.preferences, saveTips writes them back under the same keys, and resetTips clears and
 * saves them.
 */
package org.calmetix.scalar;

import android.os.Handler;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

/**
 * Holds only static members, so its state is process-wide and shared by every activity that
 * requests tips. The flags and the cooldown have no locking. The cooldown callback runs on the
 * thread that called startCooldown, so callers are expected to stay on that one thread.
 */
abstract class TipManager {

	/**
	 * Logging tag built by AppLogger from the class's simple name.
	 */
	static String tag = AppLogger.tagFor(TipManager.class.getSimpleName());

	/**
	 * Raised by startCooldown and lowered by endCooldown about 10000 ms later. While it is true,
	 * showTip ignores every request, so at most one tip starts per window. It is never persisted,
	 * so it is false again after the process restarts.
	 */
	private static boolean tipCooldown = false;

	/**
	 * Each key below comes from UiHelper.decode and has two uses. It names the preference entry
	 * that loadTips reads and saveTips writes, and it is the event name passed to AnalyticsLogger
	 * when the tip appears. If the value a key evaluates to changes, the saved flag under the old
	 * value is no longer read, and that tip counts as unseen again.
	 */
	private static final String msgLogKey = UiHelper.decode("mpj#FtH#TIH");
	/**
	 * Each flag paired with a key becomes true once its tip is displayed or is loaded as shown.
	 * The flags are package-private, so other classes can read or set them. A change is kept
	 * across restarts only if saveTips runs afterwards.
	 */
	static boolean msgLogShown = false;

	private static final String goButtonKey = UiHelper.decode("mpj#HI#08mmId");
	static boolean goButtonShown = false;

	private static final String resultAsConstantKey = UiHelper.decode("mpj#WUt8Tm#Dt#6IdtmDdm");
	static boolean resultAsConstantShown = false;

	private static final String primesCacheKey = UiHelper.decode("mpj#jWpFUt#6D6eU");
	static boolean primesCacheShown = false;

	private static final String commaDotKey = UiHelper.decode("mpj#6IFFD#NIm");
	static boolean commaDotShown = false;

	private static final String helpSearchKey = UiHelper.decode("mpj#eUTj#tUDW6e");
	static boolean helpSearchShown = false;

	private static final String cursorLongClickKey = UiHelper.decode("mpj#68WtIW#TIdH#6Tp62");
	static boolean cursorLongClickShown = false;

	private static final String systemKeyboardKey = UiHelper.decode("mpj#tAtmUF#2UA0IDWN");
	static boolean systemKeyboardShown = false;

	private static final String xyMinMaxKey = UiHelper.decode("mpj#SA#Fpd#FDS");
	static boolean xyMinMaxShown = false;

	private static final String scientificNotationKey = UiHelper.decode("mpj#t6pUdmpwp6#dImDmpId");
	static boolean scientificNotationShown = false;

	private static final String onLongKeyboardKey = UiHelper.decode("mpj#Id#TIdH#2UA0IDWN");
	static boolean onLongKeyboardShown = false;

	private static final String inverseTrigonometricKey = UiHelper.decode("mpj#pdJUWtU#mWpHIdIFUmWp6");
	static boolean inverseTrigonometricShown = false;

	private static final String hashKey = UiHelper.decode("mpj#eDte");
	static boolean hashShown = false;

	private static final String atKey = UiHelper.decode("mpj#Dm");
	static boolean atShown = false;

	private static final String squareBracketsKey = UiHelper.decode("mpj#t38DWU#0WD62Umt");
	static boolean squareBracketsShown = false;

	private static final String backslashKey = UiHelper.decode("mpj#0D62tTDte");
	static boolean backslashShown = false;

	private static final String underscoreKey = UiHelper.decode("mpj#8dNUWt6IWU");
	static boolean underscoreShown = false;

	private static final String ampersandKey = UiHelper.decode("mpj#DFjUWtDdN");
	static boolean ampersandShown = false;

	private static final String pipeKey = UiHelper.decode("mpj#jpjU");
	static boolean pipeShown = false;

	private static final String percentKey = UiHelper.decode("mpj#jUW6Udm");
	static boolean percentShown = false;

	private static final String exclamationKey = UiHelper.decode("mpj#US6TDFDmpId");
	static boolean exclamationShown = false;

	private static final String tildeKey = UiHelper.decode("mpj#mpTNU");
	static boolean tildeShown = false;

	private static final String clearLongKey = UiHelper.decode("mpj#6TUDW#TIdH");
	static boolean clearLongShown = false;

	private static final String goLongKey = UiHelper.decode("mpj#HI#TIdH");
	static boolean goLongShown = false;

	private static final String scrollKey = UiHelper.decode("mpj#t6WITT");
	static boolean scrollShown = false;

	private static final String solveKey = UiHelper.decode("mpj#tITJU");
	static boolean solveShown = false;

	private static final String lettersKey = UiHelper.decode("mpj#TUmmUWt");
	static boolean lettersShown = false;

	private static final String rangeFromToKey = UiHelper.decode("mpjoDdHU7WIFMI");
	static boolean rangeFromToShown = false;

	private static final String byKey = UiHelper.decode("mpj5A");
	static boolean byShown = false;

	private static final String numberOrExpressionKey = UiHelper.decode("mpjG8F0UWiWhSjWUttpId");
	static boolean numberOrExpressionShown = false;

	private static final String exprUdfKey = UiHelper.decode("mpjhSjWVNw");
	static boolean exprUdfShown = false;

	private static final String lineVsPointsKey = UiHelper.decode("mpjPpdURtbIpdmt");
	static boolean lineVsPointsShown = false;

	private static final String smallClearKey = UiHelper.decode("mpjOFDTTrTUDW");
	static boolean smallClearShown = false;

	private static final String graphCursorKey = UiHelper.decode("mpjlWDjer8WtIW");
	static boolean graphCursorShown = false;

	private static final String scriptRunKey = UiHelper.decode("mpjO6Wpjmo8d");
	static boolean scriptRunShown = false;

	private static final String scriptRunLineKey = UiHelper.decode("mpjO6Wpjmo8dPpdU");
	static boolean scriptRunLineShown = false;

	private static final String scriptCursorKey = UiHelper.decode("mpjO6Wpjmr8WtIW");
	static boolean scriptCursorShown = false;

	private static final String clearScriptKey = UiHelper.decode("mpjrTUDWO6Wpjm");
	static boolean clearScriptShown = false;

	private static final String byNKey = UiHelper.decode("mpj5AG");
	static boolean byNShown = false;

	private static final String keyboardSwipeKey = UiHelper.decode("mpjLUA0IDWNOnpjU");
	static boolean keyboardSwipeShown = false;

	/**
	 * Stored and loaded like the other keys, but never passed to AnalyticsLogger, because
	 * showVideoTip logs no event.
	 */
	private static final String videoKey = UiHelper.decode("mpjRpNUI");
	/**
	 * Set by showVideoTip even though that method displays no message.
	 */
	static boolean videoShown = false;

	private static final String menuOpenButtonKey = UiHelper.decode("mpjkUd8ijUd58mmId");
	static boolean menuOpenButtonShown = false;

	private static final String toastSwipeKey = UiHelper.decode("mpjMIDtmOnpjU");
	static boolean toastSwipeShown = false;

	/**
	 * Display tip about line vs points
	 *
	 * @param activity current activity
	 */

	private static void showLineVsPointsTip(BaseDrawerActivity activity) {
		// Guard shared by every per-tip method. With showTipsAlways false, a seen tip returns here
		// without touching the cooldown. With it true, the flag is ignored and the tip repeats on
		// each request that passes showTip's cooldown check: requests at 0 s, 5 s and 12 s show it
		// at 0 s and 12 s.
		if (lineVsPointsShown && !AppSettings.showTipsAlways) {
			return;
		}

		// The cooldown starts only once the tip is going to be displayed. A request for an already
		// seen tip therefore leaves the window closed, and the next request for an unseen tip can
		// show at once.
		TipManager.startCooldown();

		// The event is named with the tip's key, so the analytics name and the preference name are
		// always the same string.
		AnalyticsLogger.logScreenEvent(activity, lineVsPointsKey, ActionKeys.tipShown);

		// The text is fixed at compile time by the resource id from the imported lite R class;
		// this class never builds message text itself.
		UiHelper.showMessage(activity, R.string.tip_line_vs_points);
		// The flag changes in memory only. A restart forgets it unless saveTips has run in
		// between.
		lineVsPointsShown = true;
	}

	/**
	 * Display tip about the menu open button
	 *
	 * @param activity current activity
	 */
	private static void showMenuOpenButtonTip(BaseDrawerActivity activity) {
		// A skipped tip returns before startCooldown. For example, if MenuOpenButton was already
		// seen, requesting it at 0 s does not stop an unseen GoButton tip from showing at 1 s.
		if (menuOpenButtonShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, menuOpenButtonKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_menu_open_button);
		menuOpenButtonShown = true;
	}

	/**
	 * Display tip about using the message log
	 *
	 * @param activity current activity
	 */

	private static void showMsgLogTip(BaseDrawerActivity activity) {
		if (msgLogShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		// Logging runs before the message is displayed. If it throws, the cooldown is already
		// active and msgLogShown is still false, so the tip can be shown on a request made after
		// the 10 s window.
		AnalyticsLogger.logScreenEvent(activity, msgLogKey, ActionKeys.tipShown);

		// The same holds if displaying throws: the cooldown is running and the flag was never set,
		// so the tip is not lost, only delayed.
		UiHelper.showMessage(activity, R.string.tip_msg_log);
		msgLogShown = true;
	}

	/**
	 * Display tip about number or expression prompt
	 *
	 * @param activity current activity
	 */

	private static void showNumberOrExpressionTip(BaseDrawerActivity activity) {
		// Suppose numberOrExpressionShown was loaded as true from preferences and showTipsAlways
		// is false. Then this returns at once, and nothing is logged or displayed.
		if (numberOrExpressionShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, numberOrExpressionKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_number_or_expression);
		numberOrExpressionShown = true;
	}

	/**
	 * Display tip about the on-long keyboard
	 *
	 * @param activity current activity
	 */

	private static void showOnLongKeyboardTip(BaseDrawerActivity activity) {
		if (onLongKeyboardShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, onLongKeyboardKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_on_long_keyboard);
		// Each keyboard-related tip (on-long keyboard, system keyboard, keyboard swipe) has its
		// own key and flag, so seeing one does not suppress another.
		onLongKeyboardShown = true;
	}

	/**
	 * Display tip regarding % operator
	 *
	 * @param activity current activity
	 */

	private static void showPercentTip(BaseDrawerActivity activity) {
		if (percentShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, percentKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_percent);
		// Percent, Pipe, Tilde, Exclamation and the other symbol tips keep separate flags.
		// Requests for different symbol tips can each surface once, at most one per 10 s window.
		percentShown = true;
	}

	/**
	 * Display tip regarding pipe
	 *
	 * @param activity current activity
	 */

	private static void showPipeTip(BaseDrawerActivity activity) {
		if (pipeShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, pipeKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_pipe);
		pipeShown = true;
	}

	/**
	 * Display tip about primes cache
	 *
	 * @param activity current activity
	 */

	private static void showPrimesCacheTip(BaseDrawerActivity activity) {
		if (primesCacheShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, primesCacheKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_primes_cache);
		primesCacheShown = true;
	}

	/**
	 * Display tip about ranges from and to
	 *
	 * @param activity current activity
	 */

	private static void showRangeFromToTip(BaseDrawerActivity activity) {
		if (rangeFromToShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, rangeFromToKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_range_from_to);
		// RangeFromTo, By and ByN are tracked separately, so seeing this tip leaves the By and ByN
		// tips still pending.
		rangeFromToShown = true;
	}

	/**
	 * Display tip about displaying result as constant
	 *
	 * @param activity current activity
	 */

	private static void showResultAsConstantTip(BaseDrawerActivity activity) {
		if (resultAsConstantShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, resultAsConstantKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_result_as_constant);
		resultAsConstantShown = true;
	}

	/**
	 * Display tips regarding scientific notation
	 *
	 * @param activity current activity
	 */

	private static void showScientificNotationTip(BaseDrawerActivity activity) {
		if (scientificNotationShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, scientificNotationKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_scientific_notation);
		scientificNotationShown = true;
	}

	/**
	 * Display tips regarding script cursor
	 *
	 * @param activity current activity
	 */

	private static void showScriptCursorTip(BaseDrawerActivity activity) {
		if (scriptCursorShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, scriptCursorKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_script_cursor);
		scriptCursorShown = true;
	}

	/**
	 * Display tips regarding scripting run
	 *
	 * @param activity current activity
	 */

	private static void showScriptRunTip(BaseDrawerActivity activity) {
		if (scriptRunShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, scriptRunKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_script_run);
		// scriptRunShown and scriptRunLineShown are separate flags with separate keys. Showing the
		// run tip does not mark the run-line tip as seen.
		scriptRunShown = true;
	}

	/**
	 * Display tips regarding scripting run line
	 *
	 * @param activity current activity
	 */

	private static void showScriptRunLineTip(BaseDrawerActivity activity) {
		if (scriptRunLineShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, scriptRunLineKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_script_run_line);
		scriptRunLineShown = true;
	}

	/**
	 * Display tips about scrolling
	 *
	 * @param activity current activity
	 */

	private static void showScrollTip(BaseDrawerActivity activity) {
		if (scrollShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, scrollKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_scroll);
		scrollShown = true;
	}

	/**
	 * Display tip about using the small clear button
	 *
	 * @param activity current activity
	 */

	private static void showSmallClearTip(BaseDrawerActivity activity) {
		if (smallClearShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, smallClearKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_small_clear);
		// SmallClear, ClearLong and ClearScript each keep their own flag, so each clear-related
		// tip is shown once on its own.
		smallClearShown = true;
	}

	/**
	 * Display tips about equation solving
	 *
	 * @param activity current activity
	 */

	private static void showSolveTip(BaseDrawerActivity activity) {
		if (solveShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, solveKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_solve);
		solveShown = true;
	}

	/**
	 * Display tip about square brackets
	 *
	 * @param activity current activity
	 */

	private static void showSquareBracketsTip(BaseDrawerActivity activity) {
		if (squareBracketsShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, squareBracketsKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_square_brackets);
		squareBracketsShown = true;
	}

	/**
	 * Display tip about activating the system keyboard
	 *
	 * @param activity current activity
	 */

	private static void showSystemKeyboardTip(BaseDrawerActivity activity) {
		if (systemKeyboardShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, systemKeyboardKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_system_keyboard);
		systemKeyboardShown = true;
	}

	/**
	 * Display tip regarding ~ operator
	 *
	 * @param activity current activity
	 */

	private static void showTildeTip(BaseDrawerActivity activity) {
		if (tildeShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, tildeKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_tilde);
		tildeShown = true;
	}

	/**
	 * Display tip regarding toast swipe
	 *
	 * @param activity current activity
	 */

	private static void showToastSwipeTip(BaseDrawerActivity activity) {
		if (toastSwipeShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, toastSwipeKey, ActionKeys.tipShown);

		// How long the message stays and how it looks are decided inside UiHelper.showMessage, not
		// in this class.
		UiHelper.showMessage(activity, R.string.tip_toast_swipe);
		toastSwipeShown = true;
	}

	/**
	 * Display tip about underscore
	 *
	 * @param activity current activity
	 */

	private static void showUnderscoreTip(BaseDrawerActivity activity) {
		if (underscoreShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, underscoreKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_underscore);
		underscoreShown = true;
	}

	/**
	 * Mark the video tip as shown
	 *
	 * @param activity current activity
	 */

	private static void showVideoTip(BaseDrawerActivity activity) {
		// Video passes through the same guard. With showTipsAlways set, each Video request starts
		// a fresh cooldown.
		if (videoShown && !AppSettings.showTipsAlways) {
			return;
		}

		// Although the Video tip displays nothing, starting the cooldown here still blocks every
		// other tip for 10 s. For example, Video at 0 s makes a GoButton request at 3 s return
		// early in showTip.
		TipManager.startCooldown();

		// No analytics event is logged and no message is shown. Only the flag changes, and it
		// reaches preferences under videoKey when saveTips runs.
		videoShown = true;
	}

	/**
	 * Display tips regarding x and y min max values
	 *
	 * @param activity current activity
	 */

	private static void showXyMinMaxTip(BaseDrawerActivity activity) {
		if (xyMinMaxShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, xyMinMaxKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_xy_min_max);
		xyMinMaxShown = true;
	}

	/**
	 * Display tip
	 *
	 * @param activity current activity
	 * @param type     of tip
	 */

	static void showTip(BaseDrawerActivity activity, TipType type) {
		// A null activity returns before the cooldown check, so no state changes and no cooldown
		// starts.
		if (activity == null) {
			return;
		}

		// Checked before the switch, because switching on a null enum reference throws
		// NullPointerException.
		if (type == null) {
			return;
		}

		// Requests during the cooldown are dropped, not queued, and the caller gets no signal. The
		// tip's flag stays false, so a later request can still show it.
		if (tipCooldown) {
			return;
		}

		// The switch has no default, so a TipType constant without a case here is silently
		// ignored. A new constant needs a case here as well as a key, a flag, a show method and
		// entries in loadTips, resetTips and saveTips.
		switch (type) {
			case MsgLog:
				showMsgLogTip(activity);
				break;
			case GoButton:
				showGoButtonTip(activity);
				break;
			case ResultAsConstant:
				showResultAsConstantTip(activity);
				break;
			case PrimesCache:
				showPrimesCacheTip(activity);
				break;
			case CommaDot:
				showCommaDotTip(activity);
				break;
			case HelpSearch:
				showHelpSearchTip(activity);
				break;
			case CursorLongClick:
				showCursorLongClickTip(activity);
				break;
			case SystemKeyboard:
				showSystemKeyboardTip(activity);
				break;
			case XYMinMax:
				showXyMinMaxTip(activity);
				break;
			case ScientificNotation:
				showScientificNotationTip(activity);
				break;
			case OnLongKeyboard:
				showOnLongKeyboardTip(activity);
				break;
			case InverseTrigonometric:
				showInverseTrigonometricTip(activity);
				break;
			case Hash:
				showHashTip(activity);
				break;
			case At:
				showAtTip(activity);
				break;
			case SquareBrackets:
				showSquareBracketsTip(activity);
				break;
			case Backslash:
				showBackslashTip(activity);
				break;
			case Underscore:
				showUnderscoreTip(activity);
				break;
			case Ampersand:
				showAmpersandTip(activity);
				break;
			case Pipe:
				showPipeTip(activity);
				break;
			case Percent:
				showPercentTip(activity);
				break;
			case Exclamation:
				showExclamationTip(activity);
				break;
			case Tilde:
				showTildeTip(activity);
				break;
			case ClearLong:
				showClearLongTip(activity);
				break;
			case GoLong:
				showGoLongTip(activity);
				break;
			case Scroll:
				showScrollTip(activity);
				break;
			case Solve:
				showSolveTip(activity);
				break;
			case Letters:
				showLettersTip(activity);
				break;
			case RangeFromTo:
				showRangeFromToTip(activity);
				break;
			case By:
				showByTip(activity);
				break;
			case ByN:
				showByNTip(activity);
				break;
			case NumberOrExpression:
				showNumberOrExpressionTip(activity);
				break;
			case ExprUdf:
				showExprUdfTip(activity);
				break;
			case LineVsPoints:
				showLineVsPointsTip(activity);
				break;
			case SmallClear:
				showSmallClearTip(activity);
				break;
			case GraphCursor:
				showGraphCursorTip(activity);
				break;
			case ScriptRun:
				showScriptRunTip(activity);
				break;
			case ScriptRunLine:
				showScriptRunLineTip(activity);
				break;
			case ScriptCursor:
				showScriptCursorTip(activity);
				break;
			case ClearScript:
				showClearScriptTip(activity);
				break;
			case KeyboardSwipe:
				showKeyboardSwipeTip(activity);
				break;
			case Video:
				showVideoTip(activity);
				break;
			case MenuOpenButton:
				showMenuOpenButtonTip(activity);
				break;
			case ToastSwipe:
				showToastSwipeTip(activity);
				break;
		}
	}

	/**
	 * Load tip states from preferences
	 */

	static void loadTips() {
		// Each read defaults to false, so an entry absent from preferences, as on first run,
		// leaves its tip unseen. This dereferences AppTracker.preferences, which must be
		// initialised first. Flags are overwritten, not merged, so a tip shown in memory but not
		// yet saved becomes unseen again if this runs before saveTips.
		msgLogShown = AppTracker.preferences.getBoolean(msgLogKey, false);
		goButtonShown = AppTracker.preferences.getBoolean(goButtonKey, false);
		resultAsConstantShown = AppTracker.preferences.getBoolean(resultAsConstantKey, false);
		primesCacheShown = AppTracker.preferences.getBoolean(primesCacheKey, false);
		commaDotShown = AppTracker.preferences.getBoolean(commaDotKey, false);
		helpSearchShown = AppTracker.preferences.getBoolean(helpSearchKey, false);
		cursorLongClickShown = AppTracker.preferences.getBoolean(cursorLongClickKey, false);
		systemKeyboardShown = AppTracker.preferences.getBoolean(systemKeyboardKey, false);
		xyMinMaxShown = AppTracker.preferences.getBoolean(xyMinMaxKey, false);
		scientificNotationShown = AppTracker.preferences.getBoolean(scientificNotationKey, false);
		onLongKeyboardShown = AppTracker.preferences.getBoolean(onLongKeyboardKey, false);
		inverseTrigonometricShown = AppTracker.preferences.getBoolean(inverseTrigonometricKey, false);
		hashShown = AppTracker.preferences.getBoolean(hashKey, false);
		atShown = AppTracker.preferences.getBoolean(atKey, false);
		squareBracketsShown = AppTracker.preferences.getBoolean(squareBracketsKey, false);
		backslashShown = AppTracker.preferences.getBoolean(backslashKey, false);
		underscoreShown = AppTracker.preferences.getBoolean(underscoreKey, false);
		ampersandShown = AppTracker.preferences.getBoolean(ampersandKey, false);
		pipeShown = AppTracker.preferences.getBoolean(pipeKey, false);
		percentShown = AppTracker.preferences.getBoolean(percentKey, false);
		exclamationShown = AppTracker.preferences.getBoolean(exclamationKey, false);
		tildeShown = AppTracker.preferences.getBoolean(tildeKey, false);
		clearLongShown = AppTracker.preferences.getBoolean(clearLongKey, false);
		goLongShown = AppTracker.preferences.getBoolean(goLongKey, false);
		scrollShown = AppTracker.preferences.getBoolean(scrollKey, false);
		solveShown = AppTracker.preferences.getBoolean(solveKey, false);
		lettersShown = AppTracker.preferences.getBoolean(lettersKey, false);
		rangeFromToShown = AppTracker.preferences.getBoolean(rangeFromToKey, false);
		byShown = AppTracker.preferences.getBoolean(byKey, false);
		byNShown = AppTracker.preferences.getBoolean(byNKey, false);
		numberOrExpressionShown = AppTracker.preferences.getBoolean(numberOrExpressionKey, false);
		exprUdfShown = AppTracker.preferences.getBoolean(exprUdfKey, false);
		lineVsPointsShown = AppTracker.preferences.getBoolean(lineVsPointsKey, false);
		smallClearShown = AppTracker.preferences.getBoolean(smallClearKey, false);
		graphCursorShown = AppTracker.preferences.getBoolean(graphCursorKey, false);
		scriptRunShown = AppTracker.preferences.getBoolean(scriptRunKey, false);
		scriptRunLineShown = AppTracker.preferences.getBoolean(scriptRunLineKey, false);
		scriptCursorShown = AppTracker.preferences.getBoolean(scriptCursorKey, false);
		clearScriptShown = AppTracker.preferences.getBoolean(clearScriptKey, false);
		keyboardSwipeShown = AppTracker.preferences.getBoolean(keyboardSwipeKey, false);
		videoShown = AppTracker.preferences.getBoolean(videoKey, false);
		menuOpenButtonShown = AppTracker.preferences.getBoolean(menuOpenButtonKey, false);
		toastSwipeShown = AppTracker.preferences.getBoolean(toastSwipeKey, false);
	}

	private static void endCooldown() {
		// Runs on the thread whose Looper the Handler in startCooldown captured. It only lowers
		// the flag; requests dropped during the window are not replayed.
		tipCooldown = false;
	}

	/**
	 * Reset all tips
	 */

	static void resetTips() {
		// Only the shown flags are cleared. tipCooldown is left as it is, so a tip requested
		// within 10 s of the last shown one is still dropped after a reset.
		msgLogShown = false;
		goButtonShown = false;
		resultAsConstantShown = false;
		primesCacheShown = false;
		commaDotShown = false;
		helpSearchShown = false;
		cursorLongClickShown = false;
		systemKeyboardShown = false;
		xyMinMaxShown = false;
		scientificNotationShown = false;
		onLongKeyboardShown = false;
		inverseTrigonometricShown = false;
		hashShown = false;
		atShown = false;
		squareBracketsShown = false;
		backslashShown = false;
		underscoreShown = false;
		ampersandShown = false;
		pipeShown = false;
		percentShown = false;
		exclamationShown = false;
		tildeShown = false;
		clearLongShown = false;
		goLongShown = false;
		scrollShown = false;
		solveShown = false;
		lettersShown = false;
		rangeFromToShown = false;
		byShown = false;
		byNShown = false;
		numberOrExpressionShown = false;
		exprUdfShown = false;
		lineVsPointsShown = false;
		smallClearShown = false;
		graphCursorShown = false;
		scriptRunShown = false;
		scriptRunLineShown = false;
		scriptCursorShown = false;
		clearScriptShown = false;
		keyboardSwipeShown = false;
		videoShown = false;
		menuOpenButtonShown = false;
		toastSwipeShown = false;

		// Saving at once makes the reset persist. Without it, the next loadTips would bring back
		// the old flags.
		saveTips();
	}

	/**
	 * Serialise tip values
	 */

	static void saveTips() {
		// Writes every flag on each call, whether it changed or not. The show methods never call
		// this, so callers must call it to keep flags across restarts. When the writes reach
		// storage depends on AppTracker.putBooleanPref.
		AppTracker.putBooleanPref(msgLogKey, msgLogShown);
		AppTracker.putBooleanPref(goButtonKey, goButtonShown);
		AppTracker.putBooleanPref(resultAsConstantKey, resultAsConstantShown);
		AppTracker.putBooleanPref(primesCacheKey, primesCacheShown);
		AppTracker.putBooleanPref(commaDotKey, commaDotShown);
		AppTracker.putBooleanPref(helpSearchKey, helpSearchShown);
		AppTracker.putBooleanPref(cursorLongClickKey, cursorLongClickShown);
		AppTracker.putBooleanPref(systemKeyboardKey, systemKeyboardShown);
		AppTracker.putBooleanPref(xyMinMaxKey, xyMinMaxShown);
		AppTracker.putBooleanPref(scientificNotationKey, scientificNotationShown);
		AppTracker.putBooleanPref(onLongKeyboardKey, onLongKeyboardShown);
		AppTracker.putBooleanPref(inverseTrigonometricKey, inverseTrigonometricShown);
		AppTracker.putBooleanPref(hashKey, hashShown);
		AppTracker.putBooleanPref(atKey, atShown);
		AppTracker.putBooleanPref(squareBracketsKey, squareBracketsShown);
		AppTracker.putBooleanPref(backslashKey, backslashShown);
		AppTracker.putBooleanPref(underscoreKey, underscoreShown);
		AppTracker.putBooleanPref(ampersandKey, ampersandShown);
		AppTracker.putBooleanPref(pipeKey, pipeShown);
		AppTracker.putBooleanPref(percentKey, percentShown);
		AppTracker.putBooleanPref(exclamationKey, exclamationShown);
		AppTracker.putBooleanPref(tildeKey, tildeShown);
		AppTracker.putBooleanPref(clearLongKey, clearLongShown);
		AppTracker.putBooleanPref(goLongKey, goLongShown);
		AppTracker.putBooleanPref(scrollKey, scrollShown);
		AppTracker.putBooleanPref(solveKey, solveShown);
		AppTracker.putBooleanPref(lettersKey, lettersShown);
		AppTracker.putBooleanPref(rangeFromToKey, rangeFromToShown);
		AppTracker.putBooleanPref(byKey, byShown);
		AppTracker.putBooleanPref(byNKey, byNShown);
		AppTracker.putBooleanPref(numberOrExpressionKey, numberOrExpressionShown);
		AppTracker.putBooleanPref(exprUdfKey, exprUdfShown);
		AppTracker.putBooleanPref(lineVsPointsKey, lineVsPointsShown);
		AppTracker.putBooleanPref(smallClearKey, smallClearShown);
		AppTracker.putBooleanPref(graphCursorKey, graphCursorShown);
		AppTracker.putBooleanPref(scriptRunKey, scriptRunShown);
		AppTracker.putBooleanPref(scriptRunLineKey, scriptRunLineShown);
		AppTracker.putBooleanPref(scriptCursorKey, scriptCursorShown);
		AppTracker.putBooleanPref(clearScriptKey, clearScriptShown);
		AppTracker.putBooleanPref(keyboardSwipeKey, keyboardSwipeShown);
		AppTracker.putBooleanPref(videoKey, videoShown);
		AppTracker.putBooleanPref(menuOpenButtonKey, menuOpenButtonShown);
		AppTracker.putBooleanPref(toastSwipeKey, toastSwipeShown);
	}

	/**
	 * Apply cooldown to tips
	 */

	static void startCooldown() {
		// The flag is raised before the callback is posted, so showTip rejects requests from this
		// moment on.
		TipManager.tipCooldown = true;
		// Handler() with no arguments binds to the calling thread's Looper and throws if that
		// thread has none, so this must run on a Looper thread such as the main thread. The 10000
		// ms delay gives a 10-second window: a tip shown at 2 s keeps all others out until
		// endCooldown runs at about 12 s.
		new Handler().postDelayed(TipManager::endCooldown, 10000);
	}

	/**
	 * Display tips about ampersand
	 *
	 * @param activity current activity
	 */

	private static void showAmpersandTip(BaseDrawerActivity activity) {
		if (ampersandShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, ampersandKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_ampersand);
		ampersandShown = true;
	}

	/**
	 * Display tips about at
	 *
	 * @param activity current activity
	 */

	private static void showAtTip(BaseDrawerActivity activity) {
		if (atShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, atKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_at);
		atShown = true;
	}

	/**
	 * Display tips about backslash
	 *
	 * @param activity current activity
	 */

	private static void showBackslashTip(BaseDrawerActivity activity) {
		if (backslashShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, backslashKey, ActionKeys.tipShown);

		// Any exception from showMessage propagates out through showTip to its caller, because
		// neither method catches it.
		UiHelper.showMessage(activity, R.string.tip_backslash);
		backslashShown = true;
	}

	/**
	 * Display tips about ranges by
	 *
	 * @param activity current activity
	 */

	private static void showByTip(BaseDrawerActivity activity) {
		if (byShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, byKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_by);
		byShown = true;
	}

	/**
	 * Display tips about ranges by n
	 *
	 * @param activity current activity
	 */

	private static void showByNTip(BaseDrawerActivity activity) {
		if (byNShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, byNKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_byn);
		byNShown = true;
	}

	/**
	 * Display tip about long clicking the clear button
	 *
	 * @param activity current activity
	 */

	private static void showClearLongTip(BaseDrawerActivity activity) {
		if (clearLongShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, clearLongKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_clear_long);
		clearLongShown = true;
	}

	/**
	 * Display tips about clearing script
	 *
	 * @param activity current activity
	 */

	private static void showClearScriptTip(BaseDrawerActivity activity) {
		if (clearScriptShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, clearScriptKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_clear_script);
		clearScriptShown = true;
	}

	/**
	 * Display tip about comma and dot
	 *
	 * @param activity current activity
	 */

	private static void showCommaDotTip(BaseDrawerActivity activity) {
		if (commaDotShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, commaDotKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_comma_dot);
		commaDotShown = true;
	}

	/**
	 * Display tips about holding cursor buttons
	 *
	 * @param activity current activity
	 */

	private static void showCursorLongClickTip(BaseDrawerActivity activity) {
		if (cursorLongClickShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, cursorLongClickKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_cursor_long_click);
		cursorLongClickShown = true;
	}

	/**
	 * Display tip regarding ! operator
	 *
	 * @param activity current activity
	 */

	private static void showExclamationTip(BaseDrawerActivity activity) {
		if (exclamationShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, exclamationKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_exclamation);
		exclamationShown = true;
	}

	/**
	 * Display tip regarding expressions in user defined functions
	 *
	 * @param activity current activity
	 */

	private static void showExprUdfTip(BaseDrawerActivity activity) {
		if (exprUdfShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, exprUdfKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_expr_udf);
		exprUdfShown = true;
	}

	/**
	 * Display tips about the go button
	 *
	 * @param activity current activity
	 */

	private static void showGoButtonTip(BaseDrawerActivity activity) {
		if (goButtonShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, goButtonKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_go_button);
		// GoButton and GoLong are separate. Marking this tip as seen does not hide the tip about
		// holding the go button.
		goButtonShown = true;
	}

	/**
	 * Display tips about holding go button
	 *
	 * @param activity current activity
	 */

	private static void showGoLongTip(BaseDrawerActivity activity) {
		if (goLongShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, goLongKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_go_long);
		goLongShown = true;
	}

	/**
	 * Tip regarding graph cursor
	 *
	 * @param activity current activity
	 */

	private static void showGraphCursorTip(BaseDrawerActivity activity) {
		if (graphCursorShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, graphCursorKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_graph_cursor);
		graphCursorShown = true;
	}

	/**
	 * Display tip about hash
	 *
	 * @param activity current activity
	 */

	private static void showHashTip(BaseDrawerActivity activity) {
		if (hashShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, hashKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_hash);
		hashShown = true;
	}

	/**
	 * Display tips about searching in help
	 *
	 * @param activity current activity
	 */

	private static void showHelpSearchTip(BaseDrawerActivity activity) {
		if (helpSearchShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, helpSearchKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_help_search);
		helpSearchShown = true;
	}

	/**
	 * How to use inverse trigonometric functions
	 *
	 * @param activity current activity
	 */

	private static void showInverseTrigonometricTip(BaseDrawerActivity activity) {
		// If inverseTrigonometricShown was loaded as true, this tip stays hidden across restarts
		// unless showTipsAlways is set.
		if (inverseTrigonometricShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, inverseTrigonometricKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_inverse_trigonometric);
		inverseTrigonometricShown = true;
	}

	/**
	 * Display tip regarding keyboard swipe
	 *
	 * @param activity current activity
	 */

	private static void showKeyboardSwipeTip(BaseDrawerActivity activity) {
		if (keyboardSwipeShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, keyboardSwipeKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_keyboard_swipe);
		keyboardSwipeShown = true;
	}

	/**
	 * Display tip regarding letters
	 *
	 * @param activity current activity
	 */

	private static void showLettersTip(BaseDrawerActivity activity) {
		if (lettersShown && !AppSettings.showTipsAlways) {
			return;
		}

		TipManager.startCooldown();

		AnalyticsLogger.logScreenEvent(activity, lettersKey, ActionKeys.tipShown);

		UiHelper.showMessage(activity, R.string.tip_letters);
		lettersShown = true;
	}

	/**
	 * Storage and analytics use the string keys, not constant names or ordinals, so renaming or
	 * reordering constants leaves saved flags intact. Each constant reaches its show method only
	 * through the switch in showTip.
	 */
	enum TipType {MsgLog, GoButton, ResultAsConstant, PrimesCache, CommaDot, HelpSearch, CursorLongClick, SystemKeyboard, XYMinMax, ScientificNotation, OnLongKeyboard, InverseTrigonometric, Hash, At, SquareBrackets, Backslash, Underscore, Ampersand, Pipe, Percent, Exclamation, Tilde, ClearLong, GoLong, Scroll, Solve, Letters, RangeFromTo, By, ByN, NumberOrExpression, ExprUdf, LineVsPoints, SmallClear, GraphCursor, ScriptRun, ScriptRunLine, ScriptCursor, ClearScript, KeyboardSwipe, Video, MenuOpenButton, ToastSwipe}
}
