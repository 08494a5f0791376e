package belvivik.candy.craze;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

/**
 * Layered background for a level: a fully transparent colour layer at the bottom, with the filled
 * outline of the level's playable cells drawn over it.
 */
public class Background extends LayerDrawable {

	public Background(int _levelNum) {
		// Layers draw in array order, so the outline shape is painted over the colour layer. An
		// alpha of 00 makes the colour layer invisible; it still takes the drawable's bounds.
		super(new Drawable[] { new ColorDrawable(Color.parseColor("#00222222")), new BackDrawable(_levelNum) });
	}

	/**
	 * Creates Background shape
	 * 
	 * @return PathShape background shape
	 */
	private static PathShape createBackShape(int[][] levelMap) {

		// Each cell is 1000 / 9 ≈ 111.11 units, so cell 3 starts at x ≈ 333.33 and cell 8 ends at
		// ≈ 1000.
		float size = 1000;// size of whole grid
		float cellSize = (size / 9);//This may not be quite right but it will do for now when we only have a 9*9 grid.
		int count = -1;
		int curCol = 0;
		int curRow = 0;
		float currentX = 0;
		float currentY = 0;
		float startingX = 0;
		float startingY = 0;
		Path backLines = new Path();
		boolean pathStarted = false;
		boolean goingRight = true;
		boolean goingDown = false;
		boolean goingLeft = false;
		boolean goingUp = false;

		// Finds the first 1 in the top row, which becomes the start corner. Row 0 must hold at
		// least one 1; otherwise count runs past the end of the row and the index throws.
		while (pathStarted == false) {
			count++;
			if (levelMap[0][count] == 1) {
				curCol = count;
				currentX = cellSize * count;
				startingX = cellSize * count;
				pathStarted = true;
			}
		}

		// The outline starts on the top edge of that cell, so startingY stays 0 and only startingX
		// varies.
		backLines.moveTo(currentX, 0);

		int counter = 0;

		// Exactly one of the four direction flags is true at a time; each turn clears one flag and
		// sets the next. The walk ends when a step lands back on the start corner, which clears
		// pathStarted, or after 1000 steps. That cap is the only exit for a walk that never
		// reaches the start point exactly.
		while ((pathStarted == true) && (++counter <= 1000)) { // should circumnavigate the artwork in way less than 1000
																// steps
			if (goingRight) { // we're going right
				// curCol < 8 keeps the curCol + 1 lookups below inside the row. Column 8 is
				// handled by the edge branch further down.
				if (curCol < 8) { // if we are not on the right hand edge of grid
					if (levelMap[curRow][curCol] == 1) {// if the next square is on the path
						// Row 0 has no row above, so the up-right check is skipped there to keep
						// curRow - 1 from going negative.
						if (curRow > 0) {// as long as we're not at the top
							// An up-right path cell means the outline bends upward before
							// continuing right.
							if (levelMap[curRow - 1][curCol + 1] == 1) {// if there is a path on the top right we're
																		// goinng to want to go up
								curRow--;
								currentY = currentY - cellSize;
								if ((currentX == startingX) && (currentY == startingY))
									pathStarted = false;
								backLines.lineTo(currentX, currentY);
								goingRight = false;
								goingUp = true;
							} else {
								curCol++;
								currentX = currentX + cellSize;
								if ((currentX == startingX) && (currentY == startingY))
									pathStarted = false;
								backLines.lineTo(currentX, currentY);
							}
						} else {
							curCol++;
							currentX = currentX + cellSize;
							if ((currentX == startingX) && (currentY == startingY))
								pathStarted = false;
							backLines.lineTo(currentX, currentY);
						}
					} else {// the square to the right is not on the path...
						curRow++;
						currentY = currentY + cellSize;
						if ((currentX == startingX) && (currentY == startingY))
							pathStarted = false;
						backLines.lineTo(currentX, currentY);
						goingRight = false;
						goingDown = true;
					}
				} else {// we are on the right hand edge of the grid
					// Two segments are drawn here: one to the grid's right border at x ≈ 1000,
					// then one cell down.
					if (levelMap[curRow][curCol] == 1) {// if the next square is on the path
						currentX = currentX + cellSize;
						backLines.lineTo(currentX, currentY);
						curRow++;
						currentY = currentY + cellSize;
						if ((currentX == startingX) && (currentY == startingY))
							pathStarted = false;
						backLines.lineTo(currentX, currentY);
						goingRight = false;
						goingDown = true;
					} else {
						if (curRow < 8) {// as long as we're not at the bottom
							curRow++;
							currentY = currentY + cellSize;
							backLines.lineTo(currentX, currentY);
							goingRight = false;
							goingDown = true;
						} else {// we are at the bottom
							curCol--;
							currentY = currentY + cellSize;
							backLines.lineTo(currentX, currentY);
							currentX = currentX - cellSize;
							backLines.lineTo(currentX, currentY);
						}
					}
				}
			} else if (goingDown) { // we're going down
				// curRow < 8 keeps the next row in range; the else branch covers the bottom row.
				if (curRow < 8) { // if we're not current at the bottom of the grid
					if (curCol < 8) { // if we're not at the right hand edge of the grid
						if (levelMap[curRow][curCol] == 1) {// if there is a path square to our right we're going to want to
															// go right
							curCol++;
							currentX = currentX + cellSize;
							if ((currentX == startingX) && (currentY == startingY))
								pathStarted = false;
							backLines.lineTo(currentX, currentY);
							goingDown = false;
							goingRight = true;
						} else if (levelMap[curRow][curCol - 1] == 1) {// we should already have covered the possibility of
																		// turning left
							curRow++;
							currentY = currentY + cellSize;
							if ((currentX == startingX) && (currentY == startingY))
								pathStarted = false;
							backLines.lineTo(currentX, currentY);
						} else {// there is no path to the right but still go on, we should already have covered
								// the possibility
								// of turning right
							curCol--;
							currentX = currentX - cellSize;
							if ((currentX == startingX) && (currentY == startingY))
								pathStarted = false;
							backLines.lineTo(currentX, currentY);
							goingDown = false;
							goingLeft = true;
						}
					} else {// we are at right hand edge of the grid
						if (levelMap[curRow][curCol] == 1) {// if there is a path square to our right we're going to want to
															// go right
							if (currentX < (size - (size / 50))) { // and we are not already on the far right hand edge.
								curRow++;
								currentX = currentX + cellSize;
								backLines.lineTo(currentX, currentY);
								currentY = currentY + cellSize;
								backLines.lineTo(currentX, currentY);
							} else {// and we are already on the far right hand edge.
								curRow++;
								currentY = currentY + cellSize;
								if ((currentX == startingX) && (currentY == startingY))
									pathStarted = false;
								backLines.lineTo(currentX, currentY);
							}
						} else {// no path to the right but go on, we should have already covered the
								// possibility of turning right.
							if (currentX < (size - (size / 50))) { // and we are not already on the far right hand edge
								if (levelMap[curRow][curCol - 1] == 1) { // we should have already covered the possibility
																			// of turning left
									curRow++;// we must now be at the bottom so just go down and keep going
									currentY = currentY + cellSize;
									if ((currentX == startingX) && (currentY == startingY))
										pathStarted = false;
									backLines.lineTo(currentX, currentY);
								} else {// no path to the left
									curCol--;// so turn left
									currentX = currentX - cellSize;
									backLines.lineTo(currentX, currentY);
									goingDown = false;
									goingLeft = true;
								}
							} else {// no path to the right and we are already on the far right hand edge so turn
									// left
								currentX = currentX - cellSize;
								backLines.lineTo(currentX, currentY);
								goingDown = false;
								goingLeft = true;
							}
						}
					}
				} else {// We are at the bottom of the grid
					if (levelMap[curRow][curCol] == 1) {// if there is a path square to our right we're going to want to go
														// right
						if (currentX < (size - (size / 50))) {// and we are not already on the far right hand edge.
							curCol--;
							currentX = currentX + cellSize;
							backLines.lineTo(currentX, currentY);
							currentY = currentY + cellSize;
							backLines.lineTo(currentX, currentY);
							currentX = currentX - cellSize;
							backLines.lineTo(currentX, currentY);
							goingDown = false;
							goingLeft = true;
						} else {// and we are already on the far right hand edge.
							currentY = currentY + cellSize;
							backLines.lineTo(currentX, currentY);
							curCol--;
							currentX = currentX - cellSize;
							if ((currentX == startingX) && (currentY == startingY))
								pathStarted = false;
							backLines.lineTo(currentX, currentY);
							goingDown = false;
							goingLeft = true;
						}
					} else {// no path to the right but still keep going, we should have covered the
							// possibility of turning right
						if (curCol == 8) {// if we are on the right hand edge
							curCol--;// move left
							currentX = currentX - cellSize;
							if ((currentX == startingX) && (currentY == startingY))
								pathStarted = false;
							backLines.lineTo(currentX, currentY);
							goingDown = false;
							goingLeft = true;
						} else {// no path to the right and we've already covered the possibility of turning
								// going right
							curCol--;// move left
							if ((currentX == startingX) && (currentY == startingY))
								pathStarted = false;
							goingDown = false;
							goingLeft = true;
						}
					}
				}
			} else if (goingLeft) { // We're going left
				// curRow < 8 is tested again inside this branch, so the inner else never runs
				// while curRow < 8.
				if (curRow < 8) { // if we're not at the bottom
					if (curCol > 0) {// if we're not at the left hand edge
						if (levelMap[curRow][curCol] == 1) {// if there is a path square to our left we're going to want
															// to go left
							if (curRow < 8) {// and we are not already on the bottom
								curRow++;
								currentY = currentY + cellSize;
								backLines.lineTo(currentX, currentY);
								goingLeft = false;
								goingDown = true;
							} else {// we are already on the bottom
								curCol--;
								currentY = currentY + cellSize;
								backLines.lineTo(currentX, currentY);
								currentX = currentX - cellSize;
								backLines.lineTo(currentX, currentY);
							}
						} else if (levelMap[curRow - 1][curCol] == 1) {// square to the left is not on the path but the
																		// one above it is
							if (levelMap[curRow][curCol - 1] == 1) {// but there is a path to our left
								curRow++;// so go down and keep going
								currentY = currentY + cellSize;
								backLines.lineTo(currentX, currentY);
								goingLeft = false;
								goingDown = true;
							} else {// no path to our left
								curCol--;// so go left
								currentX = currentX - cellSize;
								backLines.lineTo(currentX, currentY);
							}
						} else {// no path to the left or up one so turn up and keep going
							curRow--;
							currentY = currentY - cellSize;
							backLines.lineTo(currentX, currentY);
							goingLeft = false;
							goingUp = true;
						}
					} else {// we are at the left hand edge of the grid
						if (levelMap[curRow][curCol] == 1) {// if there is a path square to our left we're going to want to
															// go left
							curRow--;
							currentY = currentY + cellSize;
							backLines.lineTo(currentX, currentY);
							currentX = currentX - cellSize;
							backLines.lineTo(currentX, currentY);
							currentY = currentY - cellSize;
							backLines.lineTo(currentX, currentY);
							goingLeft = false;
							goingUp = true;
						} else if (levelMap[curRow - 1][curCol] == 1) {// square to the left is not on the path but the
																		// one above it is, still keep going
							curRow--;// so go up
							currentX = currentX - cellSize;
							backLines.lineTo(currentX, currentY);
							currentY = currentY - cellSize;
							backLines.lineTo(currentX, currentY);
							goingLeft = false;
							goingUp = true;
						} else {// no path to the left or up one so turn up and keep going
							curRow--;
							currentY = currentY - cellSize;
							backLines.lineTo(currentX, currentY);
							goingLeft = false;
							goingUp = true;
						}
					}
				} else {// we are at the bottom
					// This is the 980 test on y: below it, the walk is not yet on the bottom
					// border at y ≈ 1000.
					if (currentY < (size - (size / 50))) { // but we aren't in the bottom left hand corner
						if (levelMap[curRow][curCol] == 1) {// if there is a path square to our left we're going to want
															// to go left
							if (curCol > 0) { // and we are not already in the far left hand corner (oh, we sohould have
												// covered that already)
								curCol--;
								currentY = currentY + cellSize;
								backLines.lineTo(currentX, currentY);
								currentX = currentX - cellSize;
								backLines.lineTo(currentX, currentY);
							}
						} else if (curCol > 0) { // there is no path to our left (we should have covered that) but we aren't
													// in the bottom left hand corner
							if (levelMap[curRow - 1][curCol] == 1) {// square up and to the left is part of the path when
																	// it wasn't to out left
								curCol--;// so just keep moving left
								currentX = currentX - cellSize;
								backLines.lineTo(currentX, currentY);
							} else {// no path to our left, up one or up and to the left
								curRow--;// so go up
								currentY = currentY - cellSize;
								backLines.lineTo(currentX, currentY);
								goingLeft = false;
								goingUp = true;
							}
						} else {// no path to our left but we are in the bottom left hand corner
							if (levelMap[curRow - 1][curCol] == 1) {// if there's a path square above us
								curRow--;// keep going up
								currentX = currentX - cellSize;
								backLines.lineTo(currentX, currentY);
								currentY = currentY - cellSize;
								backLines.lineTo(currentX, currentY);
								goingLeft = false;
								goingUp = true;
							} else {// no path square above us
								curRow--;// so go up
								currentY = currentY - cellSize;
								backLines.lineTo(currentX, currentY);
								goingLeft = false;
								goingUp = true;
							}
						}
					} else {// we are in the bottom left hand corner
						if (levelMap[curRow][curCol] == 1) {// if there is a path square to our left we're going to want to
															// go left
							if (curCol > 0) { // and we are not already in the far left hand corner (oh, we sohould have
												// covered that already)
								curCol--;
								currentX = currentX - cellSize;
								backLines.lineTo(currentX, currentY);
							} else {// no path to our left and we are in the far left hand corner (or we should be)
								currentX = currentX - cellSize;
								backLines.lineTo(currentX, currentY);
								currentY = currentY - cellSize;
								backLines.lineTo(currentX, currentY);
								goingLeft = false;
								goingUp = true;
							}
						} else {// no path to the left, believe it or not, and we are in the bottom left hand corner (or
								// we should be)
							currentY = currentY - cellSize;
							backLines.lineTo(currentX, currentY);
							goingLeft = false;
							goingUp = true;
						}
					}
				}
			} else if (goingUp) { // we're going up
				// Once curRow reaches 0, the walk is on the top edge and heading back toward the
				// start; the else branch closes the path.
				if (curRow > 0) { // as long as we're not at the top
					if (curCol > 0) { // as long as we are not in the top left hand corner
						if (levelMap[curRow][curCol] == 1) {// if there is a path square to our left we're going to want to
															// go left
							if (levelMap[curRow - 1][curCol - 1] == 1) {// square up and to the left was a path square when
																		// it wasn't to the left
								curCol--;// so keep going left
								currentX = currentX - cellSize;
								backLines.lineTo(currentX, currentY);
								if ((currentX == startingX) && (currentY == startingY))
									pathStarted = false;
								goingUp = false;
								goingLeft = true;
							} else if (levelMap[curRow - 1][curCol] == 1) {// square above is on the path so keep going up
								curRow--;
								currentY = currentY - cellSize;
								backLines.lineTo(currentX, currentY);
								if ((currentX == startingX) && (currentY == startingY))
									pathStarted = false;
							} else {// no path on the left and not above so turn right
								curCol++;
								currentX = currentX + cellSize;
								backLines.lineTo(currentX, currentY);
								if ((currentX == startingX) && (currentY == startingY))
									pathStarted = false;
								goingUp = false;
								goingRight = true;
							}
						} else {// no path to the left
							if (levelMap[curRow - 1][curCol] == 1) {// but there is a path above us
								curCol--;// so keep going left
								currentX = currentX - cellSize;
								backLines.lineTo(currentX, currentY);
								goingUp = false;
								goingLeft = true;
							} else if (levelMap[curRow - 1][curCol + 1] == 1) { // square up and to the right is a path
																				// square
								curRow--;// so keep going up
								currentY = currentY - cellSize;
								backLines.lineTo(currentX, currentY);
								if ((currentX == startingX) && (currentY == startingY))
									pathStarted = false;
							} else {// no path to the left or up
								curCol++;// so go right
								currentX = currentX + cellSize;
								backLines.lineTo(currentX, currentY);
								if ((currentX == startingX) && (currentY == startingY))
									pathStarted = false;
								goingUp = false;
								goingRight = true;
							}
						}
					} else {// we are in the top left hand corner
						// size / 50 = 20, and only x = 0 is below it, so this branch means the
						// walk is on column 0 but not yet out on the left border.
						if (currentX < (size / 50)) {// but we aren't at the left hand edge.
							if (levelMap[curRow][curCol] == 1) {// path square to the left
								if (levelMap[curRow - 1][curCol] == 1) {// and there is another path square above it
									curRow--;// so keep going up
									currentY = currentY - cellSize;
									backLines.lineTo(currentX, currentY);
									if ((currentX == startingX) && (currentY == startingY))
										pathStarted = false;
								} else if (levelMap[curRow - 1][curCol + 1] == 1) {// there is a path square up one and to
																					// the right
									curRow--;// so go up
									currentX = currentX + cellSize;
									backLines.lineTo(currentX, currentY);
									currentY = currentY - cellSize;
									backLines.lineTo(currentX, currentY);
									if ((currentX == startingX) && (currentY == startingY))
										pathStarted = false;
								} else {// no path square above or up and to the right
									currentX = currentX + cellSize;// so keep going right
									backLines.lineTo(currentX, currentY);
									if ((currentX == startingX) && (currentY == startingY))
										pathStarted = false;
									goingUp = false;
									goingRight = true;
								}
							} else {// no path square to the left
								if (levelMap[curRow - 1][curCol + 1] == 1) {// but there is a path square up and to the
																			// right
									curRow--;// so keep going up
									currentY = currentY - cellSize;
									backLines.lineTo(currentX, currentY);
									if ((currentX == startingX) && (currentY == startingY))
										pathStarted = false;
								} else {// no path to the left and no path square up and to the right
									curCol++;// so go right
									currentX = currentX + cellSize;
									backLines.lineTo(currentX, currentY);
									if ((currentX == startingX) && (currentY == startingY))
										pathStarted = false;
									goingUp = false;
									goingRight = true;
								}
							}
						} else {// we are in top left hand corner and at left hand edge
							// Here x is already at the left border. The left step and the up step
							// are drawn as two segments.
							if (levelMap[curRow - 1][curCol] == 1) {// but we are still in the ball game
								curRow--;// so keep going up
								currentX = currentX - cellSize;
								backLines.lineTo(currentX, currentY);
								currentY = currentY - cellSize;
								backLines.lineTo(currentX, currentY);
								if ((currentX == startingX) && (currentY == startingY))
									pathStarted = false;
							} else if (levelMap[curRow - 1][curCol + 1] == 1) {// but there is a path square up and to the
																				// right
								curRow--;// so keep going up
								currentY = currentY - cellSize;
								backLines.lineTo(currentX, currentY);
								if ((currentX == startingX) && (currentY == startingY))
									pathStarted = false;
							} else {// no path to the left and no path square up and to the right and no path
									// above either
								curCol++;// so go right
								currentX = currentX + cellSize;
								backLines.lineTo(currentX, currentY);
								if ((currentX == startingX) && (currentY == startingY))
									pathStarted = false;
								goingUp = false;
								goingRight = true;
							}
						}
					}
				} else {// we are at the top
					if (levelMap[curRow][curCol] == 1) {// path square to our left
						// size / 100 = 10, so this holds whenever x is not 0. The walk takes one
						// more step left along the top before closing.
						if (currentX > (size / 100)) // as long as we're not at the left hand edge
						{
							currentX = currentX - cellSize;// so carry straight ahead and go left
							backLines.lineTo(currentX, currentY);
							backLines.close();
						} else {// we've reached our destination
							// Closing does not clear pathStarted. The loop still stops only
							// through the start-corner check or the 1000-step cap.
							backLines.close();// well done, now close and fill
						}
					} else {// we have reached our destination
						backLines.close();// now close and fill
					}
				}
			}
		}

		// The path is closed again here because the loop can end through the step cap with the
		// outline still open. A FILL paint needs a closed figure.
		backLines.close();

		// Using 1000 as the standard width and height maps the 1000-unit grid exactly onto the
		// drawable's bounds.
		return new PathShape(backLines, size, size);
	}

	/**
	 * Fills the level outline. Alpha 0x55 (85 of 255) gives about one-third opacity, so the layer
	 * below shows through.
	 */
	private static class BackDrawable extends ShapeDrawable {
		private BackDrawable(int _level) {
			// The level number is passed as given to CandyLevels.getLevelMap. The returned map
			// must satisfy createBackShape's 9x9 and top-row rules.
			super(createBackShape(CandyLevels.getLevelMap(_level)));
			getPaint().setColor(Color.parseColor("#55000000"));
			getPaint().setStrokeWidth(0.5f);
			getPaint().setStyle(Paint.Style.FILL);
		}

	}

	/**
	 * Creates PathShape with 16 solid rectangular figures
	 * 
	 * @return PathShape grid shape
	 */
	private static PathShape createGridPath() {
		float size = 1000;// size of whole grid
		float colOrRowSize = (size / 9);//This may not be quite right but it will do for now when we only have a 9*9 grid.
		// edgeInset is 10 here; each bar stops 10 units short of both grid edges.
		float edgeInset = (size * 0.01f);//this is used to give an offset to the top and bottom
		// halfBarWidth is 3 here, so each bar is 6 units thick, centred on its boundary.
		float halfBarWidth = (size * 0.003f);// this is used to give a small offset to the stroke width

		Path lines = new Path();

		// i runs 0 to 7, so x runs from ≈ 111.11 (boundary of cells 0 and 1) to ≈ 888.89 (boundary
		// of cells 7 and 8).
		for (int i = 0; i < 8; i++) {// offset by one cell so no line is drawn on the outer edges
			float x = i * colOrRowSize + colOrRowSize;
			lines.moveTo(x - (halfBarWidth), edgeInset);
			lines.lineTo(x + (halfBarWidth), edgeInset);
			lines.lineTo(x + (halfBarWidth), size - (edgeInset));
			lines.lineTo(x - (halfBarWidth), size - (edgeInset));
			lines.close();
		}
		for (int i = 0; i < 8; i++) {// offset by one cell so no line is drawn on the outer edges
			float y = i * colOrRowSize + colOrRowSize;
			lines.moveTo(edgeInset, y - (halfBarWidth));
			lines.lineTo(edgeInset, y + (halfBarWidth));
			lines.lineTo(size - (edgeInset), y + (halfBarWidth));
			lines.lineTo(size - (edgeInset), y - (halfBarWidth));
			lines.close();
		}
		return new PathShape(lines, size, size);
	}

	/**
	 * Draws the grid bars in a translucent dark grey. Alpha 0x40 is about a quarter opacity.
	 */
	private static class GridDrawable extends ShapeDrawable {

		private GridDrawable() {
			super(createGridPath());
			getPaint().setColor(Color.parseColor("#40222222"));
			getPaint().setStrokeWidth(0.5f);
			getPaint().setStyle(Paint.Style.FILL);
		}

	}

}
