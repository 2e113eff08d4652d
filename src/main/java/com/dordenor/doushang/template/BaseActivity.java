/*
 * Empty AppCompatActivity subclass; ContainerActivity extends it and adds its own behavior.
 */
package com.dordenor.doushang.template;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
