/*
 * Holds the trucking limits and exceptions read for one network link. The object is its own single
 * user-data element: get returns this instance for any index, set does nothing, the count is
 * always 1 and clone copies every field into a new instance. The truck weight and width
 * constraints cast the result of get(0) to this type and compare their vehicle size with getWeight
 * or getWidth.
 */
package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.UserData;

public class TruckingUserData implements UserData {
    /**
     * As built by TruckingUserDataIO, the limit fields hold Float.MAX_VALUE when no restriction
     * was read, and delivery, publicTruck and resident hold -1 when no exception was read.
     */
    private float delivery;
    private float height;
    private float length;
    private float perAxleWeight;
    private float publicTruck;
    private float resident;
    private float trailer;
    private float truck;
    private float weight;
    private float width;

    public TruckingUserData(float delivery, float height, float length, float perAxleWeight,
      float publicTruck, float resident, float trailer,
      float truck, float weight, float width) {
      this.delivery = delivery;
      this.height = height;
      this.length = length;
      this.perAxleWeight = perAxleWeight;
      this.publicTruck = publicTruck;
      this.resident = resident;
      this.trailer = trailer;
      this.truck = truck;
      this.weight = weight;
      this.width = width;
    }

    /**
     * The index is ignored, so get(0) returns this object with its limits.
     */
    public Object get(int index) {
      return this;
    }

    /**
     * Both arguments are ignored; values are fixed at construction.
     */
    public void set(int index, Object obj) {
    }

    public int getNumberOfUserData() {
      return 1;
    }

    public Object clone() {
      return new TruckingUserData(delivery, height, length, perAxleWeight,
        publicTruck, resident, trailer, truck, weight, width);
    }

    public float getDelivery() {
      return delivery;
    }

    public float getHeight() {
      return height;
    }

    public float getLength() {
      return length;
    }

    public float getPerAxleWeight() {
      return perAxleWeight;
    }

    public float getPublicTruck() {
      return publicTruck;
    }

    public float getResident() {
      return resident;
    }

    public float getTrailer() {
      return trailer;
    }

    public float getTruck() {
      return truck;
    }

    public float getWeight() {
      return weight;
    }

    public float getWidth() {
      return width;
    }
  }
