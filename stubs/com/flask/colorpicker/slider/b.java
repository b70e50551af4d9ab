package com.flask.colorpicker.slider;

/**
 * Stand-in for the colour picker library's slider listener (the library is not served by any
 * registry). a() is called when the touch is released, a(value) while the thumb moves and
 * b(value) once the user has set the value.
 */
public interface b {
    void a();

    void a(float value);

    void b(float value);
}
