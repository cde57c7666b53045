/*
 * Draws a 9x9 Sudoku board, a keypad and a timer strip, and turns touches into edits of the owning
 * activity's puzzle grid, digit counts and candidate marks. onSizeChanged must run before the
 * first draw or touch, because it builds the 81 cell rectangles, the key rectangles and every
 * Paint that onDraw and onTouchEvent use. A touch on a cell selects it. Later touches on keys
 * write or clear a digit, toggle a candidate in note mode, recompute candidates, or take back the
 * newest moveHistory entry, and each asks for a redraw of what changed. onDraw reads the grid,
 * conflict flags, candidates and preferences on every pass to paint highlights, digits and pencil
 * marks. canPlaceDigit gives the row, column and block test used both for recomputing candidates
 * and for colouring marks.
 */
package elmelio.sudoku.presentation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dialogs.ResultsDialogData;

import fonts.FontLoader;

import game.GameController;

import history.MoveHistory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import listeners.DialogClickListener;

import elmelio.sudoku.free.R;
import elmelio.sudoku.logic.Square;

import sudoku.SudokuBoard;

import widgets.DialogButtonListener;
import widgets.ResultsDialog;

public class SudokuView extends View
{
	// Plansza
	public float gridInsetX;
	/**
	 * Vertical inset of the keypad area, 2.5% of the view height left over by the board.
	 * gridInsetX above it is 1.25% of the view width.
	 */
	public float gridInsetY;
	/**
	 * A ninth of the board on each axis. The board is 0.97 of the view width both across and down,
	 * so cellWidth and cellHeight come out the same.
	 */
	public float cellWidth;
	public float cellHeight;
	
	// Klawiatura cyfr
	public float keypadWidth;
	/**
	 * Keys are square at 0.18 of the keypad area's width. When three rows would run past the
	 * view's bottom, the height becomes 0.3133 of the area's height instead.
	 */
	public float keypadHeight;
	/**
	 * Space between neighbouring keys. It is taken from the area's width in the normal layout and
	 * from its height in the fallback layout.
	 */
	public float keypadGap;
	
	// 9 kafelków na cyfry w klawiaturze
	public final RectF[] numberButtonRects = new RectF[9];
	
	// Klawisz "C" do kasowania
	public final RectF clearButtonRect = new RectF();
	
	// Klawisz "Notatki" do zaznaczania notatek
	public final RectF marksButtonRect = new RectF();
	
	// Klawisz "Tryb notatek - On/Off"
	public final RectF noteModeRect = new RectF();
	
	// Klawisz "Cofnij"
	public final RectF undoButtonRect = new RectF();
	
	// Boolean czy aktualnie zaznaczony jest tryb notatek
	public boolean noteMode = false;
	
	// Klawisz "Powtorz"
	public final RectF redoButtonRect = new RectF();
	
	/**
	 * Pads the timer's minutes and seconds to two digits, so 7 is drawn as "07".
	 */
	public final DecimalFormat timeFormat;
	
	// Aktywnosc
	public final SudokuActivity activity;
	/**
	 * Column of the selected cell and first index into puzzle.grid. It stays -1 until a cell has
	 * been touched and is recomputed on each later touch.
	 */
	public int selectedX;
	public int selectedY;
	
	// Historia ruchow do funkcji cofnij(ang. undo)
	// Zapisuje pozycje pola i wartosc ruchu (ujemna przy kasowaniu)
	public final MoveHistory moveHistory;
	/**
	 * Filled only by undo, with the reverse of each move it takes back. A digit put back is pushed
	 * as a positive value, and a digit removed is pushed as a negative one.
	 */
	public final MoveHistory changeHistory;
	/**
	 * Reset on every draw to the undo key shrunk by 20% on each side, and used as the bitmap's
	 * target.
	 */
	public final Rect undoIconRect;

	/**
	 * Area below the board and timer strip that holds all keys, inset by gridInsetX and
	 * gridInsetY.
	 */
	public final RectF gridRect;
	
	// Ekran
	public float boardLeft;
	/**
	 * The board starts 1.5% of the width in from each side. With w = 1080, boardLeft is 16.2 and
	 * boardRight is 1063.8.
	 */
	public float boardRight;
	public float boardTop;
	public float boardBottom;
	
	/**
	 * Both come to 0.97 of the width, for example 1047.6 for w = 1080. Grid lines and cell
	 * rectangles rely on this by stepping with boardWidth on both axes.
	 */
	public float boardWidth;
	public float boardHeight;
	
	public float viewWidth;
	public float viewHeight;
	
	/**
	 * Covers the whole 9x9 grid. Most edits invalidate just this area.
	 */
	public RectF boardFullRect;
	public RectF titleRect;
	
	/**
	 * Rebuilt in every onSizeChanged along with the key rectangles.
	 */
	public RectF keypadRect;
	public float keypadRightX;
	public float keypadTopY;
	public float viewRightX;
	public float keypadLeftBottomY;
	
	public float panelLeft;
	public float panelTop;
	public float panelRight;
	public float panelBottom;
	
	// Malowanie
	public Paint cellFillPaint;
	/**
	 * The cell-line stroke set in onSizeChanged is replaced on each draw by max(1,
	 * boardWidth/600).
	 */
	public Paint gridPaint;
	public Paint subGridPaint;
	public Paint blockGridPaint;
	public Paint digitPaint;		// cyfry na planszy
	public Paint grayPaint;
	public Paint errorPaint;		// podpowiedzi, czyli gdy znak jest niezgodny z plansza
	public Paint keypadPaint;		// klawiatura - tlo przyciskow
	public Paint keypadDigitPaint;
	public Paint activeKeypadPaint;
	public Paint selectedCellPaint;
	public Paint lineHighlightPaint;
	public Paint sameDigitPaint;
	public Paint digitCountPaint;
	public Paint titlePaint;
	public Paint timerPaint;
	/**
	 * Baseline offset from the strip's top that centres the timer text vertically in a strip of
	 * titleRect's height.
	 */
	public float timerTextY;
	public Paint pencilPaint;
	public Paint wrongPencilPaint;
	public Paint keypadMarkPaint;
	
	// klatki
	public final Rect selectionRect = new Rect();
	
	/**
	 * Offset from a key's top-left corner to the anchor of its centred label, placing the digit in
	 * the middle of the key.
	 */
	public float keypadDigitOffsetX;
	public float keypadDigitOffsetY;
	public float keypadMarkStepX;
	public float keypadMarkStepY;
	
	/**
	 * A ninth of the full view width. It is used only for the pencil marks' horizontal text scale,
	 * and since both values are equal that scale is 1.
	 */
	public float screenCellWidth;
    public float screenCellHeight;
    
	/**
	 * Offset from a cell's top-left corner to the centred anchor of its big digit.
	 */
	public float digitOffsetX;
	public float digitOffsetY;
	/**
	 * Horizontal and vertical steps that lay out up to nine pencil marks as a 3x3 block inside one
	 * cell.
	 */
	public float pencilStepX;
	public float pencilBaselineY;
	
	/**
	 * Row-major: index k is row*9 + column. The entries are created in onSizeChanged, and onDraw
	 * and onTouchEvent read them, so both need a size to have been set first.
	 */
	public final Square[] squares = new Square[81];
	/**
	 * Index into squares of the selected cell, or -1 before any cell is touched. No code here sets
	 * it back to -1.
	 */
	public int selectedSquare = -1;

	// Ustawienie
	public final SharedPreferences prefs;
	
    /**
     * Whole-view target that the activity's background bitmap is stretched into at the start of
     * each draw.
     */
    public Rect backgroundRect;
    
	/**
	 * The context is cast to SudokuActivity, so the view only works when inflated in that
	 * activity. Any other context throws ClassCastException here.
	 */
	public SudokuView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		this.activity = (SudokuActivity)context;
		setFocusable( true );
		setFocusableInTouchMode( true );
		
		// Shared preferences read on each draw for the highlight and hint switches.
		prefs = PreferenceManager.getDefaultSharedPreferences( getContext() );
		selectedX = -1;
		selectedY = -1;
		timeFormat = new DecimalFormat("00");
		moveHistory = new MoveHistory();
		changeHistory = new MoveHistory();
		undoIconRect = new Rect();
		gridRect = new RectF();
	}


	// zaznaczenie przyciskiem '?'
	public final boolean resetCandidates( int x, int y )
	{
		boolean qb = false;
		
		// Candidates are rebuilt only for an in-range cell that isEditable and isEmpty accept.
		// Otherwise the candidates stay as they were, and false tells the caller not to redraw.
		if ( (x >= 0) && (x <= 8) && (y >= 0) && (y <= 8)
				&& activity.puzzle.isEditable(x, y)
				&& activity.puzzle.isEmpty(x, y)
				&& (x != -1) && (y != -1) ) {
			GameController hints = activity.hints;
			// All nine marks are cleared first, so a digit that no longer fits loses its mark
			// instead of keeping an old 1.
			for (int i = 0; i < 9; ++i) {
				((int[][][]) hints.candidates)[x][y][i] = 0;
			}
			qb = true;
			// Digit i is stored at index i-1. For example, if only 2 and 8 pass canPlaceDigit,
			// indexes 1 and 7 become 1 and the rest stay 0.
			for (int i = 1; i <= 9; ++i) {
				if (canPlaceDigit(x, y, i)) {
					((int[][][]) activity.hints.candidates)[x][y][i - 1] = 1;
				}
			}
		}

		return qb;
	}
	
	// Funkcja konwertuje poziom gry na tekstowy
	public final String levelName( int level )
	{
		// Odwolywanie sie do stringow z xml'a
		if ( level == 0 )		// Poziom: Poczatkujacy
		{
			// Levels 0 to 5 map to string resources, and any other value gets "???". onDraw calls
			// this with -1 too, then replaces the result with the name of the saved level.
			return getResources().getString( R.string.level_beginner );
		}
		else if ( level == 1 )	// Poziom: latwy
		{
			return getResources().getString( R.string.level_easy );
		}
		else if ( level == 2 )	// Poziom: sredni
		{
			return getResources().getString( R.string.level_medium );
		}
		else if ( level == 3 )	// Poziom: trudny
		{
			return getResources().getString( R.string.level_hard );
		}
		else if ( level == 4 )	// Poziom: expert
		{
			return getResources().getString( R.string.level_expert );
		}
		else if ( level == 5 )	// Poziom: mistrzowski
		{
			return getResources().getString( R.string.level_master );
		}
		
		// W przypadku nierozpoznanego poziomu
		return "???";
	}
	
	// Funkcja zwraca bool, informujacy o mozliwosci dodania cyfry
	public final boolean canPlaceDigit( int x, int y, int val )
	{
		// Scans all 81 cells and fails on the first one that shares the block, the column (j == x)
		// or the row (i == y) of the target and already holds val. The target cell itself is
		// included in the scan, so a cell already holding val reports false.
		for (int i=0;i<9;++i) {
			for (int j=0;j<9;++j) {
				boolean q1 = ((j/3) == (x/3));
				boolean q2 = ((i/3) == (y/3));
				boolean q3 = (j == x);
				boolean q4 = (i == y);
				// For example, with x = 4 and y = 7, cell j = 5, i = 8 matches through the block
				// (5/3 = 4/3 = 1 and 8/3 = 7/3 = 2). Cell j = 4, i = 0 matches through the column.
				boolean q = ( q1 && q2) || q3 || q4;
				if ( q && (((int[][]) activity.puzzle.grid)[j][i] == val) )
					return false;
			}
		}
		return true;
	}

	// Rysowanie
	@Override
	public final void onDraw( Canvas canvas )
	{
        // Layers are painted in order, so later steps cover earlier ones: background, cell fills,
        // keys, highlights, digits, grid lines, then pencil marks.
        canvas.drawBitmap(activity.backgroundBitmap, null, backgroundRect, null);
		
		// Malowanie board'u
		int cnt = 0;
		// Every cell gets the half-transparent fill (alpha 140) so the background shows through.
		for (int i=0;i<9;++i) {
			for (int j=0;j<9;++j) {
				canvas.drawRect( squares[cnt], cellFillPaint );
				++cnt;
			}
		}
		
		// Klawiatura cyfr 1 - 9
		for (int i=0;i<3;++i) {
			// Keys 1 to 9 are drawn as three rows of three. Key i is labelled i+1 and centred by
			// keypadDigitOffsetX and keypadDigitOffsetY.
			canvas.drawRoundRect(numberButtonRects[i], 20.0f, 20.0f, keypadPaint);
			String tmpStr = Integer.toString(i+1);
			canvas.drawText(tmpStr, numberButtonRects[i].left + keypadDigitOffsetX, numberButtonRects[i].top + keypadDigitOffsetY, keypadDigitPaint);
		}
		for (int i=3;i<6;++i) {
			canvas.drawRoundRect(numberButtonRects[i], 20.0f, 20.0f, keypadPaint);
			String tmpStr = Integer.toString(i+1);
			canvas.drawText(tmpStr, numberButtonRects[i].left + keypadDigitOffsetX, numberButtonRects[i].top + keypadDigitOffsetY, keypadDigitPaint);
		}
		for (int i=6;i<9;++i) {
			canvas.drawRoundRect(numberButtonRects[i], 20.0f, 20.0f, keypadPaint);
			String tmpStr = Integer.toString(i+1);
			canvas.drawText(tmpStr, numberButtonRects[i].left + keypadDigitOffsetX, numberButtonRects[i].top + keypadDigitOffsetY, keypadDigitPaint);
		}
		
		// Klawisz "C" = klawisz do kasowania cyfr w podpowiedziach ("Candidates" = podpowiedzi)
		canvas.drawRoundRect(clearButtonRect, 20.0f, 20.0f, keypadPaint);
		canvas.drawText("C", clearButtonRect.left + keypadDigitOffsetX, clearButtonRect.top + keypadDigitOffsetY, keypadDigitPaint);
		
		// Klawisz "Notatki"
		canvas.drawRoundRect(marksButtonRect, 20.0f, 20.0f, keypadPaint);
		for (int i=0;i<3;++i) {
			// Column n sits at left + n*keypadWidth/6 + (n+1)*keypadWidth/6, which is 1/6, 1/2 and
			// 5/6 of the key width. Rows use baselines of one, two and three keypadMarkStepY.
			canvas.drawText("?", marksButtonRect.left + i*keypadWidth/6.0f + (i+1)*keypadMarkStepX, marksButtonRect.top + keypadMarkStepY, keypadMarkPaint);
		}
		for (int i=0;i<3;++i) {
			canvas.drawText("?", marksButtonRect.left + i*keypadWidth/6.0f + (i+1)*keypadMarkStepX, marksButtonRect.top + 2.0f*keypadMarkStepY, keypadMarkPaint);
		}
		for (int i=0;i<3;++i) {
			canvas.drawText("?", marksButtonRect.left + i*keypadWidth/6.0f + (i+1)*keypadMarkStepX, marksButtonRect.top + 3.0f*keypadMarkStepY, keypadMarkPaint);
		}

		invalidate((int)marksButtonRect.left,(int)marksButtonRect.top,(int)marksButtonRect.right,(int)marksButtonRect.bottom);

		// Klawisz "Tryb notatek"
		if (noteMode == false) {
			// The note-mode key is filled with the active paint while noteMode is on, so its state
			// is visible.
			canvas.drawRoundRect(noteModeRect, 20.0f, 20.0f, keypadPaint );
		} else {
			canvas.drawRoundRect(noteModeRect, 20.0f, 20.0f, activeKeypadPaint );
		}

		invalidate((int)noteModeRect.left,(int)noteModeRect.top,(int)noteModeRect.right,(int)gridRect.bottom);

		// Maluj cyfry w trybie notatek 1 - 9
		for (int i=0;i<3;++i) {
			String tmpStr = Integer.toString(i+1);
			canvas.drawText(tmpStr, noteModeRect.left + i*keypadWidth/6.0f + (i+1)*keypadMarkStepX, noteModeRect.top + keypadMarkStepY, keypadMarkPaint);
		}
		for (int i=0;i<3;++i) {
			String tmpStr = Integer.toString(i+4);
			canvas.drawText(tmpStr, noteModeRect.left + i*keypadWidth/6.0f + (i+1)*keypadMarkStepX, noteModeRect.top + 2.0f*keypadMarkStepY, keypadMarkPaint);
		}
		for (int i=0;i<3;++i) {
			String tmpStr = Integer.toString(i+7);
			canvas.drawText(tmpStr, noteModeRect.left + i*keypadWidth/6.0f + (i+1)*keypadMarkStepX, noteModeRect.top + 3.0f*keypadMarkStepY, keypadMarkPaint);
		}
		
		// Klawisz "Cofnij [<-]"
		canvas.drawRoundRect(undoButtonRect, 20.0f, 20.0f, keypadPaint);
		
		// With an undo key 189.54 wide, the icon is inset by about 37.9 on each side.
		undoIconRect.set((int)(undoButtonRect.left+undoButtonRect.width()*0.2f), (int)(undoButtonRect.top+undoButtonRect.height()*0.2f), (int)(undoButtonRect.right-undoButtonRect.width()*0.2f), (int)(undoButtonRect.bottom-undoButtonRect.height()*0.2f));
		canvas.drawBitmap(activity.undoBitmap, null, undoIconRect, null );
		
		// Liczniki cyfr w prawym gornym rogu klawiszy
		for (int i=0;i<3;++i) {
			// digitCounts[i] is how many times digit i+1 is on the board. It is right-aligned near
			// each key's top-right corner.
			String tmpStr = Integer.toString(((int[]) activity.puzzle.digitCounts)[i]);
			canvas.drawText(tmpStr, numberButtonRects[i].right - 0.0865f*keypadWidth, numberButtonRects[i].top + 0.35f*keypadHeight, digitCountPaint);
		}

		for (int i=3;i<6;++i) {
			String tmpStr = Integer.toString(((int[]) activity.puzzle.digitCounts)[i]);
			canvas.drawText(tmpStr, numberButtonRects[i].right - 0.0865f*keypadWidth, numberButtonRects[i].top + 0.35f*keypadHeight, digitCountPaint);
		}

		for (int i=6;i<9;++i) {
			String tmpStr = Integer.toString(((int[]) activity.puzzle.digitCounts)[i]);
			canvas.drawText(tmpStr, numberButtonRects[i].right - 0.0865f*keypadWidth, numberButtonRects[i].top + 0.35f*keypadHeight, digitCountPaint);
		}
		
		boolean q;

		// Malowanie planszy
		int k = 0;
		// Highlighting applies only when a cell is selected. The selected cell gets
		// selectedCellPaint and each other cell gets at most one of the shades below.
		for (int i=0;i<9;++i) {
			for (int j=0;j<9;++j) {
				if ( selectedSquare == k ) {
					canvas.drawRect(squares[selectedSquare], selectedCellPaint);
				} else if ( selectedSquare != -1 ) {
					// Jesli zaznaczono pole
					q = ((j/3) == (selectedX/3));
					boolean q2 = ((i/3) == (selectedY/3));
					// q is true for cells in the selected cell's 3x3 block, column or row.
					q = ( q && q2 ) || ( j == selectedX ) || ( i == selectedY );

					// A peer that repeats the selected cell's non-zero digit is painted with
					// errorPaint when "podpowiedzi" is on. The continue skips the other shades,
					// after advancing k so the cell index stays in step.
					if( q && (((int[][]) activity.puzzle.grid)[j][i] == ((int[][]) activity.puzzle.grid)[selectedX][selectedY]) && ((int[][]) activity.puzzle.grid)[j][i] > 0 && prefs.getBoolean("podpowiedzi", true) ) {
						// Jesli pole zaznaczone, to czy wskazowki, czyli czy pomalowac na bledny kolor
						// Malowanie bledu
						canvas.drawRect(squares[k], errorPaint);
						++k;
						continue;
					}
					
					// Otherwise, cells anywhere on the board with the same non-zero digit are
					// shaded first, then the row and column, then the block. Each shade has its
					// own preference, and each preference defaults to on.
					if ( (((int[][]) activity.puzzle.grid)[j][i] == ((int[][]) activity.puzzle.grid)[selectedX][selectedY]) && ((int[][]) activity.puzzle.grid)[j][i] > 0 && prefs.getBoolean("klucz_podswietlenie_takich_samych_cyfr", true) ) {
						// Jesli ta sama cyfra, to maluj kolorek 
						canvas.drawRect(squares[k], sameDigitPaint);
					} else if ( ( (j == selectedX ) || ( i == selectedY ) ) && prefs.getBoolean("klucz_podswietlenie_wiersza_i_kolumny", true) ) {
						// Pomalowanie wiersza i kolumny, po zaznaczeniu 
						canvas.drawRect(squares[k], lineHighlightPaint);
					} else if ( ( (j/3) == (selectedX/3) &&  (i/3) == (selectedY/3)) && prefs.getBoolean("klucz_podswietlenie_kwadratu_3_x_3", true) ) {
						// Pomalowanie kwadratu 3 x 3 po zaznaczeniu cyfry
						canvas.drawRect(squares[k], lineHighlightPaint);
					}
				}
				
				++k;
			}
		}
		
		// Cyfry na planszy
		k = 0;
		int k2 = 0;
		for (int i=0;i<9;++i) {
			for (int j=0;j<9;++j) {
				// Digits not flagged in conflicts are coloured by origin. A cell is drawn as a
				// conflict whenever its conflicts flag is set.
				if ( (((int[][]) activity.puzzle.grid)[j][i] > 0) &&  (((boolean[][]) activity.puzzle.conflicts)[j][i] == false) ) {
					// Digits in isEditable cells take a colour chosen by the background; only on
					// other backgrounds does the selected cell's digit get its own colour.
					if ( activity.puzzle.isEditable(j,i) ) {
						// !! Sprawdzanie motywu i ustawianie koloru teksu na planszy w zaleznosci od tla !!
						if ( (GameController.settings.getBackground() == R.drawable.bk_dark_wood) ||
							 (GameController.settings.getBackground() == R.drawable.bk_holidays) ||
							 (GameController.settings.getBackground() == R.drawable.bk_blue) ) {
							// digitPaint is shared and changed per digit, so every branch that
							// draws must set its colour first, or it inherits the previous digit's
							// colour.
							digitPaint.setColor(0xFF0065AD);
						} else if ( GameController.settings.getBackground() == R.drawable.bk_brown ) {
							digitPaint.setColor(0xFFE5712D);
						} else if ( selectedSquare == k2 ) {
							digitPaint.setColor(0xFF7FFF00);
						} else {
							digitPaint.setColor(0xFF9FAC20);
						}
						String tmpStr = Integer.toString(((int[][]) activity.puzzle.grid)[j][i]);				
						canvas.drawText(tmpStr, squares[k].left + digitOffsetX, squares[k].top + digitOffsetY, digitPaint);
						++k;
					} else {
						// Kolor cyfr stalych (zadanych)
						digitPaint.setColor(getResources().getColor(R.color.kolor_cyfry_plansza));
						// Digits in cells that isEditable rejects always use the resource colour,
						// whatever the background.
						String tmpStr = Integer.toString(((int[][]) activity.puzzle.grid)[j][i]);				
						canvas.drawText(tmpStr, squares[k].left + digitOffsetX, squares[k].top + digitOffsetY, digitPaint);
						++k;
					}
				} else if ( ((boolean[][]) activity.puzzle.conflicts)[j][i] == true ) {
					// Jesli bledna wartosc, to maluj na czerwono
					// Jesli ustawieniowe podpowiedzi wlaczone
					if( prefs.getBoolean("podpowiedzi", true) ) {
						// With "podpowiedzi" off, the conflicting digit keeps whatever colour
						// digitPaint last had.
						digitPaint.setColor(Color.RED);
					}
					// Pobranie wartosci komorki
					String tmpStr = Integer.toString(((int[][]) activity.puzzle.grid)[j][i]);				
					canvas.drawText(tmpStr, squares[k].left + digitOffsetX, squares[k].top + digitOffsetY, digitPaint);
					++k;
				} else {
					// W przeciwnym wypadku pokaz puste pole
					String tmpStr = "";
					// Drawing an empty string paints nothing. The branch only keeps k advancing.
					canvas.drawText(tmpStr, squares[k].left + digitOffsetX, squares[k].top + digitOffsetY, digitPaint);
					++k;
				}
				++k2;
			}
		}
		
		// Wyswietlanie zegara i poziomu trudnosci u dolu, czyli pod plansza
		int  level = activity.level;
		// The strip just below the board is one pixel inside its edges and as tall as titleRect.
		// The time goes at its left and the level name centred across the view.
		canvas.drawRect(panelLeft +  1.0f, boardBottom +  1.0f, panelRight, boardBottom + titleRect.height() - 1.0f, keypadPaint);
		timerPaint.setTextAlign( Paint.Align.LEFT );
		// Only minutes and seconds are shown here. Hours appear only in the completion message.
		canvas.drawText( timeFormat.format(activity.minutes) + ":" + timeFormat.format(activity.seconds), panelLeft + 1, boardBottom + timerTextY, timerPaint );
		String lv = levelName( level );
		// Level -1 means a continued game, so the name is taken from the level saved under
		// "poziomKontynuacja", with 0 as the default.
		if( activity.level == -1 ) {
			level = activity.getPreferences( Context.MODE_PRIVATE ).getInt( "poziomKontynuacja", 0 );
			lv = levelName( level );
		}
		timerPaint.setTextAlign( Paint.Align.CENTER );
		canvas.drawText( "< " + lv + " >", viewWidth/2.0f, boardBottom + timerTextY, timerPaint );
		
		// Linie na siatce
		gridPaint.setStrokeWidth( Math.max(1,boardWidth/600.0f) );
		// Ten lines each way, one every boardWidth/9, also down the board since height equals
		// width. At boardWidth 1047.6 the stroke is 1.746.
		for (int i = 0; i <= 9; i++)
		{
			canvas.drawLine( boardLeft, boardTop + i * boardWidth / 9, boardRight, boardTop + i * boardWidth / 9, gridPaint );
			canvas.drawLine( boardLeft + i * boardWidth / 9, boardTop, boardLeft + i * boardWidth / 9, boardBottom, gridPaint );
		}
		
		// Linie blokow 3 x 3 na planszy
		blockGridPaint.setStrokeWidth( Math.max(2,boardWidth/200.0f) );
		// Four thicker lines each way mark the 3x3 blocks. The stroke is max(2, boardWidth/200),
		// which is 5.238 at boardWidth 1047.6.
		for (int i = 0; i <= 3; i++)
		{
			canvas.drawLine( boardLeft, boardTop + i * boardWidth / 3, boardRight, boardTop + i * boardWidth / 3, blockGridPaint );
			canvas.drawLine( boardLeft + i * boardWidth / 3, boardTop, boardLeft + i * boardWidth / 3, boardBottom, blockGridPaint );
		}
		
		// Pencil marks appear only in cells isEmpty accepts. They are laid out as a 3x3 block: 1-3
		// on the top row, 4-6 in the middle, 7-9 at the bottom.
		if ( prefs.getBoolean( "podpowiedzi_male_cyfry", true ) ) {
			k = -1;
			for (int i=0;i<9;++i) {
				for (int j=0;j<9;++j) {
					++k;
					// n picks the column of the mark block. Each pass may draw digit n+1, n+4 and
					// n+7.
					for (int n=0;n<3;++n) {
						if (activity.hints.isCandidate(j,i,n+1) == true && activity.puzzle.isEmpty(j,i) ) {
							Paint paintTmp;
							// A mark that canPlaceDigit rejects, meaning the digit is already in
							// the row, column or block, is drawn in red.
							if ( canPlaceDigit(j,i,n+1)==true )
								paintTmp = pencilPaint;
							else
								paintTmp = wrongPencilPaint;
							String tmpStr = Integer.toString(n+1);
							// The x position is left + n*width/6 + (n+1)*width/6, giving 1/6, 1/2
							// and 5/6 of the cell width for n = 0, 1 and 2.
							canvas.drawText(tmpStr, squares[k].left + n*squares[k].width()/6.0f + (n+1)*pencilStepX, squares[k].top + pencilBaselineY, paintTmp);
						}
						if (activity.hints.isCandidate(j,i,n+4) == true && activity.puzzle.isEmpty(j,i) ) {
							Paint paintTmp;
							if ( canPlaceDigit(j,i,n+4)==true )
								paintTmp = pencilPaint;
							else
								paintTmp = wrongPencilPaint;
							String tmpStr = Integer.toString(n+4);
							canvas.drawText(tmpStr, squares[k].left + n*squares[k].width()/6.0f + (n+1)*pencilStepX, squares[k].top + 2.0f*pencilBaselineY, paintTmp);
						}
						if (activity.hints.isCandidate(j,i,n+7) == true && activity.puzzle.isEmpty(j,i) ) {
							Paint paintTmp;
							if ( canPlaceDigit(j,i,n+7)==true )
								paintTmp = pencilPaint;
							else
								paintTmp = wrongPencilPaint;
							String tmpStr = Integer.toString(n+7);
							canvas.drawText(tmpStr, squares[k].left + n*squares[k].width()/6.0f + (n+1)*pencilStepX, squares[k].top + 3.0f*pencilBaselineY, paintTmp);
						}
					}
				}
			}
		}
	}
	
    /**
     * Recomputes every size, rectangle and Paint from the new width, so nothing drawn depends on
     * values from an earlier size.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {

		// Pixels per density-independent pixel. For example, densityDpi 480 gives 3, so the
		// reserved top strip is 38*3 = 114 pixels.
		float dpToPixels = getContext().getResources().getDisplayMetrics().densityDpi/160.0f;
        final float oldBoardAreaHeight = dpToPixels*38.0f;

        // Both are w/9, so their ratio is 1.
        screenCellWidth = screenCellHeight = w / 9f;

        boardLeft = 0.015f*w + 0.0f;
        boardRight = w - boardLeft;

        float h1 = 0.01f*w;
        // The board starts below the reserved 38 dp strip plus 1% of the width. With w = 1080 at 3
        // pixels per dp, boardTop = 114 + 10.8 = 124.8.
        boardTop = oldBoardAreaHeight + h1;
        // The board height is 0.97w, the same as its width. With the figures above, boardBottom =
        // 124.8 + 1047.6 = 1172.4.
        boardBottom = w - w*0.03f + boardTop;

        boardWidth = boardRight-boardLeft;

        boardHeight = boardBottom - boardTop;

        // Pola
        cellHeight = boardHeight / 9;
        cellWidth = boardWidth / 9;

        boardFullRect = new RectF();
        boardFullRect.set(boardLeft, boardTop, boardRight, boardBottom);

        // New Square objects replace the old ones on every size change, filled row by row, so
        // index k = y*9 + x.
        int k = 0;
        for (int y = 0; y < 9; ++y) {
            for (int x = 0; x < 9; ++x) {
                Square square = new Square();
                squares[k] = square;
                // The vertical step uses boardWidth as well, which matches boardHeight because the
                // board is square.
                square.set(boardLeft + x * boardWidth / 9, boardTop + y * boardWidth / 9, boardLeft + (x + 1) * boardWidth / 9, boardTop + (y + 1) * boardWidth / 9);
                ++k;
            }
        }

        // The title rectangle runs from 1% to 5% of the width, so its height is 0.04w, 43.2 for w
        // = 1080. Only that height is used below.
        float h2 = w*0.05f + 0.0f;
        panelLeft = boardLeft;
        panelTop = h2*0.2f;
        panelRight = boardRight;
        panelBottom = h2;

        titleRect = new RectF(panelLeft, panelTop, panelRight, panelBottom);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // The horizontal inset is 1.25% of the width. The vertical inset is 2.5% of the height the
        // board leaves unused, 21.81 for a 1080x1920 view.
        gridInsetX=viewWidth*0.0125f;
        gridInsetY=(viewHeight-boardHeight)*0.025f;
        // Klawiatura cyfr
		gridRect.set(gridInsetX, boardBottom+gridInsetY+titleRect.height(), viewWidth-gridInsetX, viewHeight-gridInsetY);
        // Five key columns with four gaps take 5*0.18 + 4*0.025 = 1.0 of the area's width. The
        // keys therefore fill it edge to edge in the normal layout.
        keypadHeight = keypadWidth = 0.18f*gridRect.width();
        keypadGap = 0.025f*gridRect.width();
        numberButtonRects[0] = new RectF();

		// For a 1080x1920 view, gridRect.top = 1172.4 + 21.81 + 43.2 = 1237.41. Three keys and two
		// gaps need 3*189.54 + 2*26.325 = 621.27, reaching 1858.68 < 1920, so the normal branch is
		// taken.
		if ( gridRect.top + 3.0f*keypadHeight + 2.0f*keypadGap > viewHeight ) {

			// Fallback for short views. Three rows and two gaps take 3*0.3133 + 2*0.03 = 0.9999 of
			// the area's height, and the key width stays 0.18 of the width.
			keypadHeight = 0.3133f*gridRect.height();
			keypadWidth = 0.18f*gridRect.width();
			keypadGap = 0.03f*gridRect.height();
			// In this branch the gap comes from the height, so the five columns no longer fill the
			// width and the leftover is split evenly on both sides.
			float tmpGap = (gridRect.width() - (4.0f*keypadGap + 5.0f*keypadWidth))*0.5f;
			numberButtonRects[0].set(gridRect.left + tmpGap, gridRect.top, gridRect.left + keypadWidth + tmpGap, gridRect.top + keypadHeight);
		} else {

			// This centres the three rows vertically. In the 1080x1920 example, the area is 660.78
			// high, so each margin is (660.78 - 621.27)/2 = 19.755.
			float tmpHeight = (gridRect.height() - (2.0f*keypadGap + 3.0f*keypadHeight))*0.5f;
			numberButtonRects[0].set(gridRect.left, gridRect.top + tmpHeight, gridRect.left + keypadWidth, gridRect.top + keypadHeight + tmpHeight);
		}

        numberButtonRects[1] = new RectF();
        numberButtonRects[2] = new RectF();
        numberButtonRects[3] = new RectF();
        numberButtonRects[4] = new RectF();
        numberButtonRects[5] = new RectF();
        numberButtonRects[6] = new RectF();
        numberButtonRects[7] = new RectF();
        numberButtonRects[8] = new RectF();
        // The first key is placed by the branch above, and every other key is placed relative to
        // it. Digits fill a 3x3 block: keys 1-3 on row 0, 4-6 on row 1, 7-9 on row 2.
        numberButtonRects[1].set(numberButtonRects[0].right + keypadGap, numberButtonRects[0].top, numberButtonRects[0].right + keypadGap + keypadWidth, numberButtonRects[0].bottom);
        numberButtonRects[2].set(numberButtonRects[1].right + keypadGap, numberButtonRects[1].top, numberButtonRects[1].right + keypadGap + keypadWidth, numberButtonRects[1].bottom);
        numberButtonRects[3].set(numberButtonRects[0].left, numberButtonRects[0].bottom + keypadGap, numberButtonRects[0].right, numberButtonRects[0].bottom + keypadGap + keypadHeight);
        numberButtonRects[4].set(numberButtonRects[3].right + keypadGap, numberButtonRects[3].top, numberButtonRects[3].right + keypadGap + keypadWidth, numberButtonRects[3].bottom);
        numberButtonRects[5].set(numberButtonRects[4].right + keypadGap, numberButtonRects[4].top, numberButtonRects[4].right + keypadGap + keypadWidth, numberButtonRects[4].bottom);
        numberButtonRects[6].set(numberButtonRects[3].left, numberButtonRects[3].bottom + keypadGap, numberButtonRects[3].right, numberButtonRects[3].bottom + keypadGap + keypadHeight);
        numberButtonRects[7].set(numberButtonRects[6].right + keypadGap, numberButtonRects[6].top, numberButtonRects[6].right + keypadGap + keypadWidth, numberButtonRects[6].bottom);
        numberButtonRects[8].set(numberButtonRects[7].right + keypadGap, numberButtonRects[7].top, numberButtonRects[7].right + keypadGap + keypadWidth, numberButtonRects[7].bottom);

        // The fourth column holds marks (row 0), clear (row 1) and note mode (row 2).
        clearButtonRect.set(numberButtonRects[5].right + keypadGap, numberButtonRects[5].top, numberButtonRects[5].right + keypadGap + keypadWidth, numberButtonRects[5].bottom);
        noteModeRect.set(clearButtonRect.left, clearButtonRect.bottom + keypadGap, clearButtonRect.right, clearButtonRect.bottom + keypadGap + keypadHeight );
        marksButtonRect.set(clearButtonRect.left, numberButtonRects[1].top, clearButtonRect.right, numberButtonRects[1].bottom);
        // The fifth column holds undo on row 1 and redo on row 2. Its row 0 slot stays empty.
        undoButtonRect.set(clearButtonRect.right + keypadGap, clearButtonRect.top, clearButtonRect.right + keypadGap + keypadWidth, clearButtonRect.bottom);
        redoButtonRect.set(noteModeRect.right + keypadGap, noteModeRect.top, noteModeRect.right + keypadGap + keypadWidth, noteModeRect.bottom);

        keypadRightX = numberButtonRects[2].right;
        keypadTopY = numberButtonRects[2].top;
        viewRightX = getWidth();
        keypadLeftBottomY = numberButtonRects[2].bottom;
        // keypadRect spans from the right edge of key 3 to the view's right edge, over the first
        // row of keys.
        keypadRect = new RectF(keypadRightX, keypadTopY, viewRightX, keypadLeftBottomY);

        	
        // Ustawienia malowania do cyfr na: kolory i wyjustowanie
        errorPaint = new Paint();
        // Every Paint is created anew on each size change, since text sizes follow the new cell
        // and key sizes.
        cellFillPaint = new Paint();
        keypadPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        keypadDigitPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        selectedCellPaint = new Paint();
        keypadMarkPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        
        // Ustawienia malowania, czyli kolor tla dla komorek
        cellFillPaint.setColor( getResources().getColor( R.color.kolor_pola ));
        cellFillPaint.setAlpha(140);
        
        // Ustawienia siatki i kolor
        gridPaint = new Paint();
        gridPaint.setColor(0x88000000);
        // onDraw sets this stroke width again on every pass, so this value lasts only until the
        // first draw.
        gridPaint.setStrokeWidth( Math.min( 2, (int) (dpToPixels * 1.6f)) );
        
        // Do podsiatki
        subGridPaint = new Paint();
        subGridPaint.setColor(getResources().getColor( R.color.kolor_siatki_pobocznej ));
        subGridPaint.setStrokeWidth( Math.min( 1, (int) (dpToPixels * 0.8f)) );
        
        // Ustawienie reprezentacji siatki na planszy, co 3
        blockGridPaint = new Paint();
        blockGridPaint.setColor(0x88000000);
        
        // Ustawienie czcionki dla poszczegolnych informacji
		digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		digitPaint.setColor( getResources().getColor( R.color.kolor_cyfry_plansza ) );
		digitPaint.setStyle( Paint.Style.FILL );
		// Text size is 85% of a cell's height, horizontal scale 1, centred alignment.
		digitPaint.setTextSize( cellHeight * 0.85f );
		digitPaint.setTextScaleX( cellWidth / cellHeight );
		digitPaint.setTextAlign( Paint.Align.CENTER );
		final Typeface digitTypeface = FontLoader.load( getContext() );
		digitPaint.setTypeface( digitTypeface );

		final Paint.FontMetrics digitPaintFM = digitPaint.getFontMetrics();
		digitOffsetX = cellWidth * 0.5f;
		// Ascent is negative, so subtracting half of ascent+descent lowers the baseline to centre
		// the glyphs. With cellHeight 116.4, ascent -80 and descent 20, the offset is 58.2 + 30 =
		// 88.2.
		digitOffsetY = cellHeight * 0.5f - (digitPaintFM.ascent + digitPaintFM.descent) * 0.5f;
		
		grayPaint = new Paint();
		grayPaint.setColor( getResources().getColor( R.color.Gray ));
		grayPaint.setAlpha(80);
		
		errorPaint.setColor( getResources().getColor( R.color.puzzle_blad ));
		errorPaint.setAlpha(80);
		
		selectedCellPaint.setColor( getResources().getColor( R.color.puzzle_zaznaczony ));
		selectedCellPaint.setColor( 0x44000000 );
		
		keypadPaint.setColor( getResources().getColor( R.color.kolor_klawiatury ));
		keypadPaint.setAlpha(140);
		
		// Ustawienie czcionki cyfr na przyciskach
		keypadDigitPaint.setColor( getResources().getColor( R.color.puzzle_pierwszy_plan ));
		keypadDigitPaint.setStyle( Paint.Style.FILL );
		keypadDigitPaint.setTextSize( 0.75f * keypadHeight );
		keypadDigitPaint.setTextAlign( Paint.Align.CENTER );
		keypadDigitPaint.setTypeface( FontLoader.load( getContext() ) );

		final Paint.FontMetrics keypadDigitFM = keypadDigitPaint.getFontMetrics();
		keypadDigitOffsetX = 0.5f * keypadWidth;
		// Same centring rule as the board digits, applied to a key's size.
		keypadDigitOffsetY = 0.5f * keypadHeight - (keypadDigitFM.ascent + keypadDigitFM.descent) * 0.5f;
		
		// Ustawienie dla notatek ("Marks") klawiatury cyfr
		keypadMarkPaint.setColor( getResources().getColor( R.color.puzzle_pierwszy_plan ) );
		keypadMarkPaint.setStyle( Paint.Style.FILL );
		keypadMarkPaint.setTextSize( 0.24f * keypadHeight );
		keypadMarkPaint.setTextAlign( Paint.Align.CENTER );
		keypadMarkPaint.setTypeface( FontLoader.load( getContext() ) );

		final Paint.FontMetrics keypadMarkFM = keypadMarkPaint.getFontMetrics();
		keypadMarkStepX = keypadWidth / 6.0f;
		// Mark columns step by a sixth of the key width. Rows step by a quarter of its height,
		// adjusted by a quarter of the font's ascent+descent.
		keypadMarkStepY = keypadHeight / 4.0f - (keypadMarkFM.ascent + keypadMarkFM.descent) * 0.25f;
		
		// Aktywna powierzchnia
		activeKeypadPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		activeKeypadPaint.setColor( getResources().getColor( R.color.puzzle_zaznaczony ));
		
		lineHighlightPaint = new Paint();
		lineHighlightPaint.setColor( 0x19000000 );
		
		sameDigitPaint = new Paint();
		sameDigitPaint.setColor( 0x44000000 );
		
		// Pasek z tytulem po dolu planszy
		titlePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		titlePaint.setColor( Color.BLACK );
		titlePaint.setStyle( Paint.Style.FILL );
		titlePaint.setTextSize( 1.0f * this.titleRect.height() );
		titlePaint.setTextAlign( Paint.Align.CENTER );
		// The typeface is cached in a static field of FontLoader and loaded from the assets once,
		// then shared by every paint and view that reads it.
		if ( FontLoader.csmbTypeface == null ) {
			FontLoader.csmbTypeface = Typeface.createFromAsset( getContext().getAssets(), "fonts/Csmb.ttf" );
		}
		titlePaint.setTypeface( FontLoader.csmbTypeface );
		
		// Czcionka od wyjustowania zegara z poziomem trudnosci po dolu
		timerPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		timerPaint.setColor( 0x99000000 );
		timerPaint.setStyle( Paint.Style.FILL );
		timerPaint.setTextSize( 1.0f * this.titleRect.height() );
		timerPaint.setTextAlign( Paint.Align.CENTER );
		if ( FontLoader.csmbTypeface == null ) {
			FontLoader.csmbTypeface = Typeface.createFromAsset( getContext().getAssets(), "fonts/Csmb.ttf" );
		}
		timerPaint.setTypeface( FontLoader.csmbTypeface );
		final Paint.FontMetrics timerPaintFM = timerPaint.getFontMetrics();
		// Centres the timer text vertically in a strip as tall as titleRect, using the same rule
		// as the cell digits.
		timerTextY = 0.5f * this.titleRect.height() - 0.5f * (timerPaintFM.ascent + timerPaintFM.descent);
		
		digitCountPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		digitCountPaint.setColor( Color.BLACK );
		digitCountPaint.setStyle( Paint.Style.FILL );
		digitCountPaint.setTextSize( 0.4f * keypadHeight );
		// Right alignment puts the end of each count a fixed 0.0865 key widths in from the key's
		// right edge, whether it has one digit or two.
		digitCountPaint.setTextAlign(Paint.Align.RIGHT);
		digitCountPaint.setTypeface( FontLoader.load( getContext() ) );
		
		pencilPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		pencilPaint.setColor( Color.BLACK );
		pencilPaint.setStyle( Paint.Style.FILL );
		pencilPaint.setTextSize( 0.2f * cellHeight );
		pencilPaint.setTextAlign( Paint.Align.CENTER );
		// The ratio is 1 because both values are w/9.
		pencilPaint.setTextScaleX( screenCellWidth / screenCellHeight );

		// The copy keeps the size, alignment and scale, so valid and invalid marks line up. Only
		// the colour differs.
		wrongPencilPaint = new Paint(pencilPaint);
		wrongPencilPaint.setColor( Color.RED );
		
		final Paint.FontMetrics pencilPaintFM = pencilPaint.getFontMetrics();
		pencilStepX = cellWidth / 6.0f;
		// Multiples of this baseline place the three rows of marks in a cell, the same way
		// keypadMarkStepY does for the marks key.
		pencilBaselineY = cellHeight / 4.0f - (pencilPaintFM.ascent + pencilPaintFM.descent) * 0.25f;

        // The background is stretched over the whole view.
        backgroundRect = new Rect(0, 0, getWidth(), getHeight());
        // Runs after all layout is built, so the view's own size handling sees the finished state.
        super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * The event's action is not checked, so every event this view receives runs all the steps
	 * below with the event's coordinates.
	 */
	@Override
	public final boolean onTouchEvent( MotionEvent event )
	{
		// Coordinates are truncated to whole pixels before the hit tests.
		int x = (int) event.getX();
		int y = (int) event.getY();
		int i;
		
		// Zaznacz pole na planszy
		for ( i = 0; i < 81; ++i )
		{
			// All 81 cells are tested and a hit makes that cell the selection. A touch outside the
			// board leaves the previous selection in place.
			if ( squares[i].contains( x, y ) ) 
			{
				int sx = (int) squares[i].left;
				int sy = (int) squares[i].top;
				int ex = (int) squares[i].right;
				int ey = (int) squares[i].bottom;
				
				selectionRect.set( sx, sy, ex, ey );
				selectedSquare = i;
                RectF f = boardFullRect;
				invalidate( (int) f.left,(int) f.top,(int) f.right,(int) f.bottom );
			}
		}
		
		// Key presses below all need a selected cell. They act on selectedX and selectedY, which
		// are recomputed from selectedSquare on each event.
		if ( selectedSquare != -1 ) {

			// selectedX comes from the horizontal offset, so it is the column (x) index and the
			// first grid index, while selectedY is the row. With w = 1080, boardWidth is 1047.6
			// and the divisor truncates to 116, so a square whose left edge is 947.4 gives
			// (int)(931.2) = 931, and 931 / 116 = 8.
			selectedX = (int) (squares[selectedSquare].left - boardLeft) / (int) (boardWidth / 9);
			// selectedY is found the same way from the vertical offset, giving the row and second
			// grid index.
			selectedY = (int) (squares[selectedSquare].top - boardTop) / (int) (boardHeight / 9);

			// Klawiatura cyfr
			for ( i = 0; i < 9; ++i )
			{
				// A cell is writable only when isEditable returns true; the branch below shows a
				// toast for the others.
				if ( noteMode == false && numberButtonRects[i].contains( x,y ) && activity.puzzle.isEditable(selectedX, selectedY) )
				{
					// Counts change only when the digit really changes. For example, writing 5
					// over 3 raises digitCounts[4] and lowers digitCounts[2], and both keys are
					// redrawn.
					if ( ((int[][]) activity.puzzle.grid)[selectedX][selectedY] != (i+1) ) {
						++((int[]) activity.puzzle.digitCounts)[i];
						invalidate( (int) numberButtonRects[i].left, (int) numberButtonRects[i].top, (int) numberButtonRects[i].right, (int) numberButtonRects[i].bottom );
						if ( ((int[][]) activity.puzzle.grid)[selectedX][selectedY] != 0 ) {
							--((int[]) activity.puzzle.digitCounts)[((int[][]) activity.puzzle.grid)[selectedX][selectedY]-1];
							RectF f = numberButtonRects[((int[][]) activity.puzzle.grid)[selectedX][selectedY]-1];
							invalidate( (int) f.left, (int) f.top, (int) f.right, (int) f.bottom );
						}
	 				}
					// Pressing the digit a cell already holds changes nothing, so no duplicate
					// entry reaches moveHistory.
					if ( ((int[][]) activity.puzzle.grid)[selectedX][selectedY] != (i + 1) ) {
						((int[][]) activity.puzzle.grid)[selectedX][selectedY] = i+1;
						activity.puzzle.markConflicts();
						// The history entry holds the cell index and the digit written, which undo
						// later uses to find what the cell held before.
						moveHistory.push( selectedSquare, i+1 );
					}
					
					// The puzzle counts as solved only when every cell is non-zero and none is
					// marked in conflicts. The scan runs after every digit tap on a writable cell,
					// even one that changed nothing, but only a running timer lets the dialog show,
					// so it comes once per game.
					boolean q = true;
					int m,n;
					for( m = 0; m < 9; ++m ){
					for( n = 0; n < 9; ++n ){
						if( (((int[][]) activity.puzzle.grid)[n][m] == 0) || (((boolean[][]) activity.puzzle.conflicts)[n][m] == true) ) {
							q = false;
						}
					}
					}
					
					// dialog po rozwiazaniu
					if( q == true && activity.timerRunning ) {
						// The running timer stops when the board is completed.
						activity.timerRunning = false;
						
						Context context = getContext();

                        // Bundles the context, activity and WebView for the dialog listeners and
                        // the GameController built below.
                        ResultsDialogData dialogData = new ResultsDialogData(14, false);

                        dialogData.context = context;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
						dialogData.activity = activity;
						
						// The elapsed time is read from the activity right after the timer is
						// stopped.
						int h = activity.hours;
						int min = activity.minutes;
						int sec = activity.seconds;

                        dialogData.webView = new WebView(context);
						
						((WebView) dialogData.webView).setBackgroundColor( 0xFF000000 );

						// Only seconds are padded. For example, 0 h 5 min 7 s reads "5:07", and 1
						// h 5 min 7 s reads "1:5:07".
						final NumberFormat fmt = new DecimalFormat("00");
						((WebView) dialogData.webView).loadDataWithBaseURL(null,
								 "<html><body><center><font size = \"5\" color = \"#d4213d\">" +
								 context.getResources().getString( R.string.wiadomosc_gratulacje_html ) +
								 "</font><br/><font size = \"3\" color = \"WHITE\">" +
								 context.getResources().getString( R.string.wiadomosc_rozwiazales_html ) +
								 "</font><br/><br/><font size = \"3\" color = \"WHITE\">" +
								 context.getResources().getString( R.string.wiadomosc_two_czas_html ) + " " +
								 ( h == 0 ? (Integer.toString(min) + ":" + fmt.format(sec)) : (Integer.toString(h) + ":" + Integer.toString(min) + ":" + fmt.format(sec)) ) +
								 "</font><br/><br/></center></body></html>",
								 "text/html",
								 "UTF-8",
								 null
							);
						
						// The WebView is wrapped in a ScrollView so a long message can scroll
						// inside the builder's view.
						final ScrollView scroller = new ScrollView(context);
						scroller.addView((WebView) dialogData.webView);
						builder.setView(scroller);
						builder.setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
						builder.setTitle(context.getResources().getString(R.string.tytul_adGratulacje));
						builder.setCancelable(true);
						builder.setNeutralButton(context.getResources().getString(R.string.bt_nowa_gra_adGratulacje), new DialogClickListener(dialogData, 0));
						builder.setNegativeButton(context.getResources().getString(R.string.bt_ocena_adGratulacje), new DialogClickListener(dialogData, 1));
						builder.create();

						final NumberFormat format = new DecimalFormat("00");
						// Same time text as in the HTML above, reused for the results dialog.
						final String timerText = (h == 0 ? (Integer.toString(min) + ":" + format.format(sec)) :
								(Integer.toString(h) + ":" + Integer.toString(min) + ":" + format.format(sec)));
						
						// Handed to the OK button's listener together with the dialog. The button
						// is labelled with the new-game text.
						final GameController game = new GameController( dialogData );
						
						final ResultsDialog resultsDialog = new ResultsDialog(context, R.layout.results_dialog, R.drawable.message_box);
						((TextView) resultsDialog.findViewById( R.id.title )).setText( R.string.wiadomosc_gratulacje_html );
						final String message = (context.getResources().getString(R.string.wiadomosc_rozwiazales_html) + ".\n" + context.getResources().getString(R.string.wiadomosc_two_czas_html) + ": " + timerText + "\n");
						((TextView) resultsDialog.findViewById( R.id.message )).setText(message);
						final DialogButtonListener okListener = new DialogButtonListener(resultsDialog, game);
						final Button okButton = (Button) resultsDialog.findViewById(R.id.dialogButtonOK);
						okButton.setText( R.string.bt_nowa_gra_adGratulacje );
						okButton.setOnTouchListener(okListener);
						resultsDialog.show();
					}
					// The whole board is redrawn, since a new digit can change highlights and
					// conflict colours anywhere.
					RectF f = boardFullRect;
					invalidate( (int) f.left,(int) f.top,(int) f.right,(int) f.bottom );
				} else if ( noteMode == false && numberButtonRects[i].contains( x,y ) && !activity.puzzle.isEditable(selectedX, selectedY) )
				{
					// A digit key on a cell that isEditable rejects only shows a short toast.
					String message = getResources().getString( R.string.info_pole_nieedytowalne );
					Toast.makeText( getContext(), message, Toast.LENGTH_SHORT).show();
				}
				else if ( noteMode == true &&
						  numberButtonRects[i].contains( x,y ) &&
						  activity.puzzle.isEditable(selectedX, selectedY) )
				{
					// In note mode a digit key flips that digit's mark in the selected cell, 1 to
					// 0 or 0 to 1. Only that cell is redrawn.
					if ( activity.hints.isCandidate( selectedX, selectedY, i+1 ) )
						((int[][][]) activity.hints.candidates)[selectedX][selectedY][i] = 0;
					else
						((int[][][]) activity.hints.candidates)[selectedX][selectedY][i] = 1;
					invalidate( (int)squares[selectedSquare].left,(int)squares[selectedSquare].top,(int)squares[selectedSquare].right,(int)squares[selectedSquare].bottom );
				}
			}
			
			// Klawisz "Clear"
			if ( clearButtonRect.contains( x,y ) && activity.puzzle.isEditable(selectedX, selectedY)
					&& ((int[][]) activity.puzzle.grid)[selectedX][selectedY] != 0 ) {
				// The count and the history entry read the old digit, so both must come before the
				// cell is zeroed. The entry stores it negated, for example -7 for a cleared 7.
				--((int[]) activity.puzzle.digitCounts)[((int[][]) activity.puzzle.grid)[selectedX][selectedY]-1];
				RectF digitRect = numberButtonRects[((int[][]) activity.puzzle.grid)[selectedX][selectedY]-1];
				invalidate( (int)digitRect.left, (int)digitRect.top, (int)digitRect.right, (int)digitRect.bottom );
				// Dodaj do historii dziennika
				moveHistory.push( selectedSquare, -1 * ((int[][]) activity.puzzle.grid)[selectedX][selectedY] );
				
				((int[][]) activity.puzzle.grid)[selectedX][selectedY] = 0;
				// Conflicts are checked again after the grid changes and before the redraw.
				activity.puzzle.markConflicts();
				RectF f = boardFullRect;
				invalidate( (int)f.left,(int)f.top,(int)f.right,(int)f.bottom );
			} else if ( clearButtonRect.contains( x,y ) && activity.puzzle.isEmpty(selectedX, selectedY) ) {
				// The clear key on a cell isEmpty accepts wipes all nine pencil marks instead.
				for ( i = 0; i < 9; ++i ) {
					((int[][][]) activity.hints.candidates)[selectedX][selectedY][i] = 0;
				}
				RectF f = boardFullRect;
				invalidate( (int)f.left,(int)f.top,(int)f.right,(int)f.bottom );
			} else if ( clearButtonRect.contains( x,y ) && !activity.puzzle.isEditable(selectedX, selectedY) ) {
				// Clearing a cell that isEditable rejects only shows a toast.
				String message = getResources().getString( R.string.info_pole_nieedytowalne );
				Toast.makeText( getContext(), message, Toast.LENGTH_SHORT).show();
			}
		} else {
			// With no cell selected, any touch that misses the note-mode, undo and redo keys shows
			// the "select a cell" toast.
			if ( !noteModeRect.contains( x,y ) &&
				 !undoButtonRect.contains( x,y ) &&
				 !redoButtonRect.contains( x,y ) ) {
				String message = getResources().getString( R.string.informacja_zaznacz_komorke );
				Toast.makeText( getContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
		
		// Tryb notatek On / Off
		if ( noteModeRect.contains( x,y ) ) {
			// Note mode toggles even when no cell is selected.
			if (noteMode == true) {
				noteMode = false;
			} else {
				noteMode = true;
			}
			invalidate( (int)noteModeRect.left,(int)noteModeRect.top,(int)noteModeRect.right,(int)noteModeRect.bottom );
		}

		// Klawisz "Cofnij"
		if ( undoButtonRect.contains( x,y ) ) {
			// Cofanie
			// Sprawdz historie
			// Jesli pusta - brak ruchow - nic nie robi
			// Jesli nie pusta - head i przywroc do pozycji
			if (moveHistory.size != 0) {
				// Odczytywanie pozycji ostatniego ruchu
				ArrayList positions = (ArrayList) moveHistory.positions;
				// Pops the newest position and value. After removing the position the lists differ
				// in length, so size drops only once, after the value is removed. For example,
				// with size 3, positions [a,b,c] and values [x,y,z], the result is p = c, val = z
				// and size 2.
				int p = (Integer) positions.get( moveHistory.size - 1 );
				positions.remove( moveHistory.size - 1 );
				if ( positions.size() == ((ArrayList) moveHistory.values).size() ) {
					--moveHistory.size;
				}
				// Odczytywanie wartosci ostatniego ruchu
				ArrayList values = (ArrayList) moveHistory.values;
				int val = (Integer) values.get( moveHistory.size - 1 );
				values.remove( moveHistory.size - 1 );
				if ( ((ArrayList) moveHistory.positions).size() == values.size() ) {
					--moveHistory.size;
				}
				// The absolute value is kept before the negative branch overwrites val, so the
				// final key redraw still targets the undone digit.
				int val2 = Math.abs(val);
				if ( val < 0 ) {
					// Undoing a clear. If the cell now holds another digit, that digit's count
					// goes down before the cleared digit is put back. For example, undoing (40,-7)
					// on an empty cell writes 7, raises digitCounts[6] and pushes (40,7) to
					// changeHistory.
					if ( !Integer.toString(((int[][]) activity.puzzle.grid)[p%9][SudokuBoard.rowIndex(p)]).equals( "0" ) ) {
						// Pole to nie 0
						// Odczytaj wartosc
						val = Integer.parseInt(Integer.toString(((int[][]) activity.puzzle.grid)[p%9][SudokuBoard.rowIndex(p)]));
						--((int[]) activity.puzzle.digitCounts)[val-1];
						invalidate( (int)numberButtonRects[val-1].left, (int)numberButtonRects[val-1].top, (int)numberButtonRects[val-1].right, (int)numberButtonRects[val-1].bottom );
					}
					// Ustaw te komorke
					((int[][]) activity.puzzle.grid)[p%9][SudokuBoard.rowIndex(p)] = val2;
					// Nastepnie dodaj do dziennika zmian
					changeHistory.push( p,val2 );
					// The restored digit is counted again, whatever the cell held before.
					++((int[]) activity.puzzle.digitCounts)[val2-1];
				} else if ( val > 0 && moveHistory.size > 0 ) {
					// The cell's own last earlier entry tells what it held before, even when moves on
					// other cells came in between.
					int last = ((ArrayList) moveHistory.positions).lastIndexOf( p );
					// This search runs only over the entries left after the pop. For example,
					// moves (10,3) then (10,5) undo to 3: digitCounts[4] goes down and
					// digitCounts[2] goes up.
					if ( last != -1 ) {
						// The sign of the cell's earlier entry decides the earlier state: negative
						// means it was cleared, positive means it held that digit.
						int prevVal = (Integer) ((ArrayList) moveHistory.values).get( last );
						// Sprawdz, czy wszystko dobrze
						if ( prevVal < 0 ) {
							// Nie dano wczesniej liczby - zachowaj
							((int[][]) activity.puzzle.grid)[p%9][SudokuBoard.rowIndex(p)] = 0;
							// The cell's last earlier entry was a clear, so the cell is emptied.
							changeHistory.push( p,-1*val );
							--((int[]) activity.puzzle.digitCounts)[val-1];
						} else if ( prevVal > 0 ) {
							// Bylo po wprowadzeniu liczby do wykreslonej komorki
							// Wiec zapisujemy ruch w dzienniku zmian i zmiany historii
							((int[][]) activity.puzzle.grid)[p%9][SudokuBoard.rowIndex(p)] = prevVal;
							// The cell's earlier digit is restored.
							changeHistory.push( p,-1*val );
							--((int[]) activity.puzzle.digitCounts)[val-1];
							++((int[]) activity.puzzle.digitCounts)[prevVal-1];
							invalidate( (int)numberButtonRects[prevVal-1].left, (int)numberButtonRects[prevVal-1].top, (int)numberButtonRects[prevVal-1].right, (int)numberButtonRects[prevVal-1].bottom );
						}
					} else {
						((int[][]) activity.puzzle.grid)[p%9][SudokuBoard.rowIndex(p)] = 0;
						// This cell has no earlier entry, so it goes back to empty.
						changeHistory.push( p,-1*val );
						--((int[]) activity.puzzle.digitCounts)[val-1];
					}
				}
				else if ( (val > 0) && (moveHistory.size == 0) )
				{
					((int[][]) activity.puzzle.grid)[p%9][SudokuBoard.rowIndex(p)] = 0;
					// The history is empty after the pop, so this was the first move and the cell
					// returns to empty.
					changeHistory.push( p, -1*val );
					--((int[]) activity.puzzle.digitCounts)[Math.abs(val)-1];
				}
				
				// Conflicts are checked again, then the key of the undone digit and the whole
				// board are redrawn.
				activity.puzzle.markConflicts();
				invalidate( (int)numberButtonRects[val2-1].left,(int)numberButtonRects[val2-1].top,(int)numberButtonRects[val2-1].right,(int)numberButtonRects[val2-1].bottom );
				invalidate( (int)boardLeft, (int)boardTop, (int)boardRight, (int)boardBottom );
			}
		}

		// Klawisz "Notatki"
		if ( marksButtonRect.contains( x,y ) ) {
            // Before any cell is touched, selectedX and selectedY are -1, which
            // resetCandidates rejects.
            if (resetCandidates(selectedX, selectedY)) {
                // The board is redrawn only when resetCandidates actually rebuilt the marks.
                RectF f = boardFullRect;
                invalidate((int) f.left, (int) f.top, (int) f.right, (int) f.bottom);
            }
		}

		// The event is passed on to View's own handling, and its result is what this method
		// returns.
		return super.onTouchEvent( event );
	}
	

} // SUDOKUVIEW CLASSS END
