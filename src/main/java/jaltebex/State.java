package jaltebex;

/**
 * State Interface
 */
public interface State {

    void action();

    /**
     * Return State Type
     */
    public StateType getStateType ();

    /**
     * Stopping
     */
    public void stop ();

}
