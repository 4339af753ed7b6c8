// Stand-in for Forge's event base class: only what Evlalix Chat and the stand-in host use.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
