package com.ixleto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page to be signed: the image's location, its original size and the places marked for a
 * signature. It travels between screens as a Serializable Intent extra.
 */
public class SignatureObj implements Serializable {

    private String uri;
    private int originalWidth;
    private int originalHeight;
    private List<Coordinates> coordinates = new ArrayList<>();

    public SignatureObj(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /**
     * The live list: callers clear it and add to it in place.
     */
    public List<Coordinates> getCoordinates() {
        return coordinates;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    /**
     * A marker's place as shown on screen (x, y) and in the original image's pixels (calculateX,
     * calculateY), with the signature's height in those pixels.
     */
    public static class Coordinates implements Serializable {
        private float x;
        private float y;
        private float calculateX;
        private float calculateY;
        private float heightSignature;

        public Coordinates(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getCalculateX() {
            return calculateX;
        }

        public void setCalculateX(float calculateX) {
            this.calculateX = calculateX;
        }

        public float getCalculateY() {
            return calculateY;
        }

        public void setCalculateY(float calculateY) {
            this.calculateY = calculateY;
        }

        public float getHeightSignature() {
            return heightSignature;
        }

        public void setHeightSignature(float heightSignature) {
            this.heightSignature = heightSignature;
        }
    }
}
