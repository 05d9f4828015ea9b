package io.flutter.plugins.firebase.messaging;

/**
 * Stand-in for the Firebase messaging plugin's service; no messages arrive here.
 */
public class FlutterFirebaseMessagingService {
}
