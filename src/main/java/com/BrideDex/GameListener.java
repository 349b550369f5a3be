package com.BrideDex;

/**
 * Gives its implementers the car animation tables of DataTables
 */
public interface GameListener extends DataTables
{
}
