/*
 * Tracks, for one brand, how many of its `total` items have been shown on earlier pages (`show`)
 * and how many the current page takes (`currentShow`). `nextPage` fills the page up to `num` and
 * records any shortfall in `miss`. `support` lets a brand with spare items absorb part of another
 * brand's shortfall. `reset` folds the current page into `show` and clears the page state.
 */
package com.calnotro.ec.search.searcher;

public class BrandState {

    String brand; //品牌key
    int total ; //总共可展示的商品数量
    int show ; //已经展示的商品数量
    int currentShow ;//当前正在展示的商品数量
    int num ;//品牌要求显示的商品数量上限
    int miss ;//剩余未展示的商品数量 当计算出来的数量大于剩余可以展示的品牌数量时 记录下来，供后面的品牌进行支持

    public BrandState(String brand , int total , int num){
        this.brand = brand ;
        this.total = total ;
        this.num  = num ;
    }

    public int getFree(){
        return total - show  - currentShow ;
    }

    /**
     * Returns true only when the brand can fill its whole quota. For example, with total 10, show
     * 8 and num 4, free is 2, so `currentShow` becomes 2, `miss` becomes 2, and the method returns
     * false.
     */
    public boolean nextPage(){
        if(getFree() >= num ){
            currentShow = num  ;
            return true ;
        }else{
            currentShow = getFree() ;
            miss = num - currentShow ;
        }
        return false ;
    }

    /**
     * Call after each page; without it, `getFree` keeps subtracting the old `currentShow` and
     * `show` never grows.
     */
    public void reset(){
        show = show + currentShow ;
        currentShow = 0 ;
        miss = 0 ;
    }

    /**
     * Returns how much of `number` is still unplaced. A brand that is short itself, or has nothing
     * free, gives nothing back. For example, with free 3 and number 5, it adds 3 and returns 2.
     */
    public int support(int number){
        if(miss != 0 || getFree() <= 0 ){
            return number ;
        }
        if(getFree() >= number){
            currentShow += number;
            return 0 ;
        }else{
            // The remainder must be computed before `currentShow` grows, because `getFree` shrinks
            // once it does.
            int ret = number - getFree();
            currentShow += getFree() ;
            return ret;
        }
    }



    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getMiss() {
        return miss;
    }

    public void setMiss(int miss) {
        this.miss = miss;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getCurrentShow() {
        return currentShow;
    }

    public void setCurrentShow(int currentShow) {
        this.currentShow = currentShow;
    }
}
