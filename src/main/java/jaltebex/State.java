package jaltebex;

/**
 * State Interface
 */
public interface State {

    void action();

    /**
     * Return State Type
     */
    public hNUF getStateType ();

    /**
     * Stopping
     */
    public void stop ();

}
