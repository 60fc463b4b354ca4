package jp.co.talrilia.module.advm.client;

/**
 * STAND-IN for the task that would show an advertisement (an ad service is not rebuilt). It holds nothing.
 */
public class AdvmAdvertisementTask {
}
