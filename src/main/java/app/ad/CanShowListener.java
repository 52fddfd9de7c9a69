package app.ad;

public interface CanShowListener {
    void onChangedCanShow(String zoneId, boolean canShow);
}
