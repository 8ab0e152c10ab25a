package jaltebex;

// A template that is also an action (ViewHost.setTemplate).
public class ActionTemplate extends Template implements Action {
}
