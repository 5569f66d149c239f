/*
 * Stand-in for the message types of Firebase In-App Messaging (no registry serves that library):
 * the image-only message that ImageModalLayout lays out, and any other.
 */
package com.google.firebase.inappmessaging.model;

public enum MessageType {
    UNSUPPORTED,
    IMAGE_ONLY
}
