package app.resources.ids;

/**
 * Static final int constants are inlined into callers at compile time.
 */
public abstract class ViewIds {
  public static final int firstViewId = 2131296654;
  public static final int secondViewId = 2131297075;
  public static final int thirdViewId = 2131297515;
}
