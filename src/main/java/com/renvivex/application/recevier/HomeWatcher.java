package com.renvivex.application.recevier;

/**
 * Home-key watcher slot of CBSApplication. The application keeps only a reference to it and
 * never creates or registers one, so this type carries no behaviour.
 */
public class HomeWatcher {
}
