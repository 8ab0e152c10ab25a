package jaltebex;

/**
 * Interface for stateful plugins.
 * It allows to check plugin state and also
 * stop any job to have safe state.
 */
public interface Stateful {

    /**
     * Return State representing plugin execution state.
     */
    public State getState ();

    /**
     * Set state
     */
    public void setState(StateType state);
}
