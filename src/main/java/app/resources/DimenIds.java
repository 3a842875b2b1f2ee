package app.resources;

public abstract class DimenIds{


    public static final int dimenFirst=2131165333;
    public static final int dimenSecond=2131165334;
    public static final int dimenThird=2131165335;
}
