/*
 * Holds an axis-aligned box as float min and max bounds per axis, which extend widens to cover
 * points, zoom rescales about its centre, and containsPoint tests inclusively.
 */
package oracle.spatial.router.engine;

public class MBR
{
  private float min_x;
  private float max_x;
  private float min_y;
  private float max_y;

  public MBR(float min_x,
             float max_x,
             float min_y,
             float max_y)
  {
    this.min_x = min_x;
    this.max_x = max_x;
    this.min_y = min_y;
    this.max_y = max_y;
  }

  public float getMinX()
  {
    return this.min_x;
  }

  public float getMaxX()
  {
    return this.max_x;
  }

  public float getMinY()
  {
    return this.min_y;
  }

  public float getMaxY()
  {
    return this.max_y;
  }

  /**
   * Widens each bound to reach the point; a point already inside leaves the box unchanged.
   */
  public void extend(float x, float y)
  {
    this.min_x = Math.min(this.min_x, x);
    this.max_x = Math.max(this.max_x, x);
    this.min_y = Math.min(this.min_y, y);
    this.max_y = Math.max(this.max_y, y);
  }

  public void zoom(float factor)
  {
    // Scale the box by factor around its center
    if (factor <= 0)
        return;
    float width = max_x - min_x;
    float height = max_y - min_y;
    // Each side moves out by half of (factor - 1) times the size, so factor 2 on width 10 gives
    // half 0.5 and moves each x bound by 5, making width 20; factors below 1 shrink the box.
    float half = (factor - 1) / 2;

    min_x -= half * width;
    max_x += half * width;
    min_y -= half * height;
    max_y += half * height;
  }

  public boolean containsPoint(float x, float y)
  {
    // Points lying exactly on an edge count as inside.
    return (this.min_x <= x && x <= this.max_x) &&
      (this.min_y <= y && y <= this.max_y);
  }

  @Override
  public String toString()
  {
    return "MBR(min_x=" + this.min_x + ", " +
      "max_x=" + this.max_x + ", " +
      "min_y=" + this.min_y + ", " +
      "max_y=" + this.max_y + ")";
  }
}
