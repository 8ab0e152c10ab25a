package jaltebex;

// The unused tag type of CustomProgressBarUI's constructor.
class mizI {
}
