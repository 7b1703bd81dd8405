/*
 * Empty activity with no behavior beyond AppCompatActivity's defaults.
 */
package com.quavilix.radiosapp.activity;

import android.support.v7.app.AppCompatActivity;

public class ContactUsActivity extends AppCompatActivity {

}
