package oracle.spatial.router.engine;

/**
 * This class represents an edge segment, which contains the line
 * segment geometry and the edge segment attributes.
 *
 * An edge segment created by the constructor uses only the four
 * coordinates passed as arguments (startX1, startY1, endX2 and endY2);
 * the other four coordinates are NaN. setSegmentCoords sets all eight
 * coordinates.  Optionally the segment also holds a list of coordinates,
 * created either by a call to setCoordsList with the whole list, or by
 * repeated calls specifying two coordinates per call until all coordinates
 * in the list have been specified.
 **/

public class EdgeSegment
{
  private long edgeID;
  private float distance;
  private float time;
  private float startX1;
  private float startY1;
  private float startX2;
  private float startY2;
  private float endX1;
  private float endY1;
  private float endX2;
  private float endY2;
  private int level;

  // Optional list of coordinates as x, y pairs; null until set.
  private double[] coordsList;

  /**
   * This parameterized constructor creates an EdgeSegment from its start
   * and end points
   * @param edgeId      edge ID
   * @param distance    distance
   * @param time        time
   * @param startX      starting X coordinate value
   * @param startY      starting Y coordinate value
   * @param endX        ending X coordinate value
   * @param endY        ending Y coordinate value
   * @param level       level of the segment
   **/
  public EdgeSegment(long edgeId, float distance, float time,
                     float startX, float startY, float endX, float endY,
                     int level)
  {
    this.edgeID = edgeId;
    this.distance = distance;
    this.time = time;
    this.startX1 = startX;
    this.startY1 = startY;
    this.endX2 = endX;
    this.endY2 = endY;
    this.level = level;

    // NaN marks the inner start and end coordinates as unset until setSegmentCoords is called. Any
    // comparison with NaN is false, so test them with Float.isNaN.
    this.startX2 = Float.NaN;
    this.startY2 = Float.NaN;
    this.endX1 = Float.NaN;
    this.endY1 = Float.NaN;

    this.coordsList = null;
  }

  public long getEdgeID()
  {
    return edgeID;
  }

  public float getDistance()
  {
    return distance;
  }

  public float getTime()
  {
    return time;
  }

  /**
   * Same value as getStartX1. getStartY, getEndX and getEndY likewise return the outer coordinates
   * startY1, endX2 and endY2.
   */
  public float getStartX()
  {
    return startX1;
  }

  public float getStartX1()
  {
    return startX1;
  }

  public float getStartX2()
  {
    return startX2;
  }

  public float getStartY()
  {
    return startY1;
  }

  public float getStartY1()
  {
    return startY1;
  }

  public float getStartY2()
  {
    return startY2;
  }

  public float getEndX()
  {
    return endX2;
  }

  public float getEndX1()
  {
    return endX1;
  }

  public float getEndX2()
  {
    return endX2;
  }

  public float getEndY()
  {
    return endY2;
  }


  public float getEndY1()
  {
    return endY1;
  }

  public float getEndY2()
  {
    return endY2;
  }

  /**
   * Overwrites all eight coordinates, including the four the constructor left as NaN.
   */
  public void setSegmentCoords(float aStartX1, float aStartY1,
                               float aStartX2, float aStartY2,
                               float aEndX1, float aEndY1,
                               float aEndX2, float aEndY2)
  {
    this.startX1 = aStartX1;
    this.startY1 = aStartY1;
    this.startX2 = aStartX2;
    this.startY2 = aStartY2;
    this.endX1 = aEndX1;
    this.endY1 = aEndY1;
    this.endX2 = aEndX2;
    this.endY2 = aEndY2;
  }

  public int getLevel()
  {
    return level;
  }

  /**
   * Returns the internal array itself, so changes made by the caller alter this segment. Returns
   * null if no list was ever set.
   */
  public double[] getCoordsList()
  {
    return coordsList;
  }

  public void setCoordsList(double[] coordsList)
  {
    // Copies element by element, so later changes to the caller's array do not reach this segment.
    // A null argument throws NullPointerException.
    this.coordsList = new double[coordsList.length];
    for (int i = 0; i < coordsList.length; i++)
      this.coordsList[i] = coordsList[i];
  }

  /**
   * Appends one x, y pair, also after a whole list was set. Each call reallocates and copies the
   * array, so after three calls it holds six values and appending n pairs costs quadratic copying.
   */
  public void setCoordsList(double aX, double aY)
  {
    if (coordsList == null)
    {
      this.coordsList = new double[2];
      this.coordsList[0] = aX;
      this.coordsList[1] = aY;
    }
    else
    {
      double[] oldList = this.coordsList;
      this.coordsList = new double[oldList.length + 2];
      for (int i = 0; i < oldList.length; i++)
        this.coordsList[i] = oldList[i];

      this.coordsList[oldList.length] = aX;
      this.coordsList[oldList.length+1] = aY;
    }


  }

}
