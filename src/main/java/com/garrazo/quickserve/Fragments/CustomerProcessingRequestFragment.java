package com.garrazo.quickserve.Fragments;

/**
 * The customer's requests tab: the signed-in customer's own requests, listed as
 * ServiceProviderMyRequestFragment lists them.
 */
public class CustomerProcessingRequestFragment extends ServiceProviderMyRequestFragment {
}
