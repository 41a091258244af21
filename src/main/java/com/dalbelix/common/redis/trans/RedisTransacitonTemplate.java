package com.dalbelix.common.redis.trans;

import java.util.List;

/**
 * A transaction template for redis.
 */
public abstract class RedisTransacitonTemplate {

	private RedisTransaction redisTransaction;

	/**
	 * @param redisTransaction
	 */
	public RedisTransacitonTemplate(RedisTransaction redisTransaction) {
		this.redisTransaction = redisTransaction;

	}

	/**
	 * Prepare anything you want
	 * @return true if the transaction may begin
	 */
	protected abstract boolean prepare();

	/**
	 * Do your transaction business logic in this method.The first argument is
	 * your transaction status.
	 * 
	 * @param status
	 */
	protected abstract void doInTrans(RedisTransactionStatus status);

	/**
	 * Execute all the transaction method
	 * 
	 * @param retryable
	 * @param keys
	 * @return
	 */
	public List<Object> execute(Retryable retryable, String... keys) {
		// Init the transaction status, watching the keys
		RedisTransactionStatus ts = redisTransaction.init(keys);
		boolean isReady=false;
		try{
			// Any Throwable from prepare() unwatches the keys, releases the connection and yields
			// null, with no retry.
			isReady=this.prepare();
		}catch(Throwable t){
			this.redisTransaction.destroy(ts);
			return null;
		}
		if(isReady){
			redisTransaction.begin(ts);
		}else{
			redisTransaction.destroy(ts);
			return null;
		}

		List<Object> resultList=null;
		try {
			// Your own logic
			doInTrans(ts);
			// Execute the transaction and release the resource
			resultList=redisTransaction.commit(ts);
		} catch (Throwable t) {
			// Failures in doInTrans or commit are swallowed here; the caller sees them only as a
			// null result.
			redisTransaction.rollback(ts);
		}
		
		boolean isSuccess=true;
		// A null or empty exec result counts as failure, including a transaction aborted because a
		// watched key changed.
		if(resultList==null || resultList.size()==0){
			isSuccess=false;
		}
		
		if(!isSuccess && retryable!=null){
			//Check the retry policy
			boolean retry=retryable.retry();
			
			if(retry){
				// Each retry re-runs the whole flow with fresh watches and adds one level of
				// recursion. Depth is limited only by when retry() returns false.
				resultList=this.execute(retryable, keys);
			}
		}
		return resultList;
	}

}
