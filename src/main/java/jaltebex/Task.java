package jaltebex;

public interface Task extends Runnable {
    
}
