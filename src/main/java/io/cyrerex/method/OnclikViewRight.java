/*
 * Callback contract with two methods: one taking a resume text string, one taking nothing.
 */
package io.cyrerex.method;

public interface OnclikViewRight{
    void seteventDownAndMove(String textResume);
    void  seteventUP();

}
