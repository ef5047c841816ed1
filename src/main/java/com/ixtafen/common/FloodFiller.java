/*
 * Fills a connected region of a bitmap with a scanline flood fill and paints it onto a canvas.
 * floodFill pops seed points from a stack; scanLeft and scanRight mark each horizontal run in
 * visited and grow fillRect, and pushSeeds queues runs in the rows above and below. Scans stop at
 * isBoundaryColor pixels, while seeds are pushed only for pixels equal to the start pixel's color.
 */
package com.ixtafen.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import util.Logger;

import java.util.ArrayDeque;
import java.util.Arrays;

public class FloodFiller {
  private ArrayDeque<int[]> stack = new ArrayDeque<int[]>();
  private Bitmap bitmap;
  private Rect fillRect = new Rect();
  private int[] pixels;
  /**
   * Holds mark for each pixel filled in the current call and 0 elsewhere, and is drawn directly as
   * ARGB colors.
   */
  private int[] visited;
  private Canvas canvas;

  private int width;
  private int height;
  private FillListener callback;

  public FloodFiller(Bitmap bitmap, FillListener callback, Canvas canvas) {
    this.canvas = canvas;
    this.bitmap = bitmap;
    this.callback = callback;
    // The pixels are copied once here, so the scans read this snapshot rather than the live
    // bitmap.
    pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    width = bitmap.getWidth();
    height = bitmap.getHeight();
    visited = new int[pixels.length];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
  }

  public interface FillListener {
    void onFilled(Rect bounds);
  }

  /**
   * Marks pixels from col leftwards, col included, until a boundary color, an already-marked pixel
   * or the left edge, and returns how many it marked.
   */
  private int scanLeft(int[] fillData, int mark, int col, int curRow) {
    int count = 0;
    int index;
    while (col >= 0) {
      index = width * curRow + col;
      if (isBoundaryColor(fillData[index]))
        break;
      if (visited[index] == mark)
        break;
      visited[index] = mark;
      fillRect.left = Math.min(fillRect.left, col);
      // The start pixel may be the rightmost one, when scanRight finds none.
      fillRect.right = Math.max(fillRect.right, col);
      col--;
      count++;
    }
    if (count > 0) {
      fillRect.top = Math.min(fillRect.top, curRow);
      fillRect.bottom = Math.max(fillRect.bottom, curRow);
    }
    return count;
  }

  /**
   * Works like scanLeft but moves right; floodFill starts it one past the seed so the seed is not
   * counted twice.
   */
  private int scanRight(int[] fillData, int mark, int col, int curRow) {
    int count = 0;
    int index;
    while (col < width) {
      index = width * curRow + col;
      if (isBoundaryColor(fillData[index]))
        break;
      if (visited[index] == mark)
        break;
      visited[index] = mark;
      fillRect.right = Math.max(fillRect.right, col);
      col++;
      count++;
    }
    if (count > 0) {
      fillRect.top = Math.min(fillRect.top, curRow);
      fillRect.bottom = Math.max(fillRect.bottom, curRow);
    }
    return count;
  }

  /**
   * Walks from x2 down to x1 and pushes one seed per run of pixels equal to from, at the run's
   * rightmost pixel: for columns 0 to 3 holding from, other, from, from it pushes 3 and 0. Filled
   * pixels can be pushed again; the visited check in the scans ends them at once.
   */
  private void pushSeeds(int[] fillData, int from, int y, int x1, int x2) {
    boolean inRun = false;
    int index, startIndex, endIndex;
    startIndex = y * width + x1;
    endIndex = y * width + x2;
    for (index = endIndex; index >= startIndex; index--) {
      if (fillData[index] == from) {
        if (!inRun) {
          int col = index % width;
          stack.push(new int[]{col, y});
          inRun = true;
        }
      } else {
        inRun = false;
      }
    }
  }

  private static final int DIFF_THRESHOLD = 10;
  private static final int TRANSLUCENT_THRESHOLD = 120;
  private static final int LIGHT_THRESHOLD = 100;
  private static final int BOUNDARY_THRESHOLD = 50;

  public static boolean isBoundaryColor(int pixelValue) {
    if (Color.BLACK == pixelValue) {
      return true;
    }
    if (Color.TRANSPARENT == pixelValue || Color.WHITE == pixelValue) { // transparent or white
      return false;
    }
    if (Color.alpha(pixelValue) <= TRANSLUCENT_THRESHOLD) { // translucent
      return false;
    }
    int r = Color.red(pixelValue);
    int g = Color.green(pixelValue);
    int b = Color.blue(pixelValue);
    // Example: 40, 20, 30 at full alpha averages 30, so the gray test fails on red (difference
    // 10), but all three are under 50 and sum to 90, so it counts as a boundary.
    int average = (r + g + b) / 3;
    if (Math.abs(average - r) < DIFF_THRESHOLD && Math.abs(average - g) < DIFF_THRESHOLD
            && Math.abs(average - b) < DIFF_THRESHOLD) { // gray
      return true;
    }
    if (r < BOUNDARY_THRESHOLD && g < BOUNDARY_THRESHOLD
            && b < BOUNDARY_THRESHOLD) { // dark color
      return (r == g && g == b) || r + g + b < LIGHT_THRESHOLD;
    }
    return false;
  }

  /**
   * mark must be nonzero, since visited is cleared to 0 first and a mark of 0 would match every
   * pixel and fill nothing; location is {x, y} and is pushed as the first seed.
   */
  public void floodFill(int mark, int[] location) {
    long start = System.currentTimeMillis();
    // Left and top start at Integer.MAX_VALUE and right and bottom at 0, so the first marked pixel
    // sets all four through min and max.
    fillRect.set(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
    int replacement = bitmap.getPixel(location[0], location[1]);

    Arrays.fill(visited, 0);
    stack.push(location);
    while (!stack.isEmpty()) {
      // Example: a seed at column 10 where scanLeft marks 10, 9, 8 and scanRight marks 11 to 14
      // gives x1 = 10 - 3 + 1 = 8 and x2 = 10 + 4 = 14, the span whose neighbor rows get seeded.
      int[] pos = stack.pop();
      int col = pos[0];
      int curRow = pos[1];

      // fill left
      int x1 = col - scanLeft(pixels, mark, col, curRow) + 1;
      // fill right
      int x2 = col + scanRight(pixels, mark, col + 1, curRow);

      // seed the row above
      if (curRow - 1 >= 0) {
        pushSeeds(pixels, replacement, curRow - 1, x1, x2);
      }

      // seed the row below
      if ((curRow + 1) < height) {
        pushSeeds(pixels, replacement, curRow + 1, x1, x2);
      }
    }
    // Grows the box by one pixel per side and clamps top and left to 0; if nothing was marked,
    // left stays near Integer.MAX_VALUE, past a right of 1, so isEmpty is true and nothing is
    // drawn.
    fillRect.inset(-1, -1);
    fillRect.top = Math.max(0, fillRect.top);
    fillRect.left = Math.max(0, fillRect.left);

    Logger.log("fillcolor search elapse:" + (System.currentTimeMillis() - start)
            + "ms");
    if (!fillRect.isEmpty() && callback != null) {
      // Drawn with hasAlpha true, filled pixels take the mark color and unfilled ones stay
      // transparent; drawing happens only when a callback is set.
      canvas.drawBitmap(visited, width * fillRect.top + fillRect.left, width, fillRect.left,
              fillRect.top, fillRect.width(), fillRect.height(), true, null);
      callback.onFilled(fillRect);
      Logger.log("fillRect:" + fillRect.toShortString());
    }
    Logger.log("fillcolor total elapse:" + (System.currentTimeMillis() - start)
            + "ms");
  }
}
