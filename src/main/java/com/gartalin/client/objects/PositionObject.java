package com.gartalin.client.objects;

public class PositionObject {
    private int line, column;

    public PositionObject(){
        line = 1;
        column = 1;
    }

    public PositionObject(int Line, int Column){
        line = Line;
        column = Column;
    }

    public void setLine(int Line){
        line = Line;
    }

    public void setColumn(int Column){
        column = Column;
    }

    public int getLine(){
        return line;
    }

    public int getColumn(){
        return column;
    }

    @Override
    public boolean equals(Object obj){
        if(obj instanceof PositionObject){
            PositionObject pos2 = (PositionObject)obj;

            // Two positions are equal only when both line and column match; null or any other type
            // compares unequal.
            return pos2.line == line && pos2.column == column;
        }else{
            return false;
        }
    }
}
