package com.ixrorio.browser;

/**
 * A user-named transaction. Times are seconds from the recording start; an end time of 0 means not
 * ended yet.
 */
public class CustomTransaction {
  private double startTime;
  private double endTime;
  private String transactionName;

  public CustomTransaction(double startTime, double endTime, String transactionName) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.transactionName = transactionName;
  }

  public double getStartTime() {
    return startTime;
  }

  public double getEndTime() {
    return endTime;
  }

  public void setEndTime(double endTime) {
    this.endTime = endTime;
  }

  public String getTransactionName() {
    return transactionName;
  }

  public void setTransactionName(String transactionName) {
    this.transactionName = transactionName;
  }
}
