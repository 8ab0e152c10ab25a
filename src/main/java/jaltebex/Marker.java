package jaltebex;

class Marker {
}
